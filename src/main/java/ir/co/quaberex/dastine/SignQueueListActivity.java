/*
 * Shows the server's queue of sign requests in a RecyclerView, refreshes it every 7 seconds, and
 * deletes an item on the server when its row is swiped. getNotifsRegularly builds a Runnable that
 * reposts itself on a Handler. Each run calls getNotificationQueue, which signs the stored
 * national code, license and a fixed rnd with the app key and posts an XML request. A successful
 * reply carries JSON between body tags, which becomes a new list and adapter. A swipe sets
 * isRunning, shows a progress dialog and calls deleteSignRequest, whose callbacks clear the flag,
 * close the dialog and remove the row. The lifecycle methods remove and repost the runnable, and
 * tapping a row opens SignReqActivity.
 */
package ir.co.quaberex.dastine;

import retrofit2.Callback;
import retrofit2.Call;
import com.google.gson.Gson;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.adapters.NotificationAdapter;
import ir.co.quaberex.dastine.model.SignReqList;
import ir.co.quaberex.dastine.model.SignRequest;
import ir.co.quaberex.dastine.model.webservice.ActivationApi;
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper;
import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.SwipeToDeleteCallback;
import ir.co.quaberex.dastine.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import retrofit2.Response;

public class SignQueueListActivity extends AppCompatActivity implements NotificationAdapter.ItemClickListener{

    /**
     * handler and runnable are assigned in getNotifsRegularly, which onCreate calls before any
     * lifecycle method here removes or reposts runnable.
     */
    Handler handler;
    Runnable runnable;
    ActivationApi activationApi;
    ProgressDialog pDialog;
    /**
     * Backing list for the current adapter. Each successful poll replaces it as a whole, so swipe
     * positions index whatever list was set last.
     */
    List<SignRequest> notificationDbHelpers = new ArrayList<>();
    NotificationAdapter adapter;
    RecyclerView recyclerView;

    ItemTouchHelper itemTouchHelper;

    /**
     * Set when a swipe starts a delete and cleared when that delete ends (its request's callbacks,
     * or a failure to sign it), so swipes made while a delete is pending are ignored.
     */
    boolean isRunning = false;

    public static int DRAWABLE_TYPE_BIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_queue);
        // set up the RecyclerView
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        //set swipe

        try {
            // onSwiped runs once per finished swipe. While isRunning is true the swipe is ignored,
            // so only one delete request is in flight at a time.
            SwipeToDeleteCallback callback = new SwipeToDeleteCallback(getApplicationContext(), DRAWABLE_TYPE_BIN) {
                @Override
                public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                    if (!isRunning) {
                        isRunning = true;
                        // The dialog is created before deleteSignRequest is called, because its
                        // callbacks and every catch block below cancel pDialog.
                        showDialogue("لطفا منتظر بمانید...");
                        String dbItemId = "Id: " + notificationDbHelpers.get(viewHolder.getAdapterPosition()).getId();

                        // your code performed when swipe ends
                        try {
                            // The item's id is signed and sent using the holder's position at this
                            // moment. The row is later removed at whatever position the holder has
                            // when the reply arrives.
                            deleteSignRequest(viewHolder, viewHolder.getAdapterPosition());
                        } catch(UnrecoverableEntryException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        } catch(CertificateException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        } catch(NoSuchAlgorithmException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        } catch(KeyStoreException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        } catch(IOException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        } catch(SignatureException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        } catch(InvalidKeyException e1){
                            if (pDialog.isShowing())
                                pDialog.cancel();
                            e1.printStackTrace();
                            isRunning = false;
                        }
                    }
                }
            };
            // Attaching the helper to recyclerView is what turns row swipes into onSwiped calls.
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } catch (Exception ignored) {}

        //set swipe touch helper end

        AppCompatImageView ivPlayHint = findViewById(R.id.ivPlayHint);
        // With auto-play off the hint icon starts as volume_off; otherwise it keeps the icon the
        // layout gives it.
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext())) {
            ivPlayHint.setImageResource(R.drawable.volume_off);
        }

        // Starts polling; the first getNotificationQueue runs on a later main-loop pass, not
        // inside onCreate.
        getNotifsRegularly();

        // After 2000 ms, if auto-play is saved as on and the list is still attached to a window,
        // performs a click on the hint icon. The attach check skips the click when the activity's
        // views are already gone.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (recyclerView.isAttachedToWindow() &&
                                                                        PrefrencesHelper.getAutoPlay(getApplicationContext())) {
                                                                    findViewById(R.id.ivPlayHint).performClick();
                                                                }
                                                            }
                                                        },
                2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any hint audio and the pending poll when the activity is destroyed.
        AudioPlayer.releasePlayer();
        handler.removeCallbacks(runnable);
    }

    /**
     * Creates the API client and the polling runnable. If building them throws, an error toast is
     * shown and no poll is posted.
     */
    private void getNotifsRegularly() {
        try {
            activationApi = RetrofitHelper.INSTANCE.getInstance().create(ActivationApi.class);
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            getNotificationQueue();
                        } catch (UnrecoverableEntryException e1) {
                            e1.printStackTrace();
                        } catch (CertificateException e1) {
                            e1.printStackTrace();
                        } catch (NoSuchAlgorithmException e1) {
                            e1.printStackTrace();
                        } catch (KeyStoreException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (SignatureException e1) {
                            e1.printStackTrace();
                        } catch (InvalidKeyException e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                    } finally {
                        //also call the same runnable to call it at regular interval
                        handler.postDelayed(this, 7000);
                    }
                }
            };
            // post, not postDelayed, so the first poll happens without waiting 7 s.
            handler.post(runnable);
        } catch (Exception e) {
            StyleableToast.makeText(SignQueueListActivity.this,
                    "خطا در بروزرسانی لیست امضا!", Toast.LENGTH_LONG, R.style.myToast_Is_Error)
                    .show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending run stops polling while the activity is not in the foreground.
        AudioPlayer.releasePlayer();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting leaves exactly one chain of the runnable. Without the remove,
        // two self-reposting chains could run and poll twice per interval.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    /**
     * Builds and sends a signed getnotifqueue request; the reply is handled asynchronously in the
     * callback below.
     */
    private void getNotificationQueue() throws IOException, UnrecoverableEntryException, CertificateException, NoSuchAlgorithmException, KeyStoreException, SignatureException, InvalidKeyException {
        String license = SharedPrefrencesFunctions.restoreLicenseUsed(
                SignQueueListActivity.this);


        // The national code is the text between the nationalid tags of the stored license XML.
        String nationalCode = StringUtils.substringBetween(
                SharedPrefrencesFunctions.restoreLicense(SignQueueListActivity.this),
                "<nationalid>", "</nationalid>");

        String rnd = "13560809";

        // Signed text is the plain concatenation in this order. For example, national code "123",
        // license "L1" and rnd "13560809" give "123L113560809", which is then encoded as UTF-16LE
        // bytes before signing.
        String dataToSign = nationalCode + license + rnd;

        String signature = new Util().signWithAppKey(dataToSign.getBytes(StandardCharsets.UTF_16LE));

        String request =
                "<request>" +
                        "<application>8</application>\n" +
                        "<action>getnotifqueue</action>" +
                        "<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                        "<body>" +
                        "<license>" + license + "</license>" +
                        "<sign>" + signature + "</sign>" +
                        "<rnd>13560809</rnd>" +
                        "<nationalcode>" + nationalCode + "</nationalcode>" +
                        "</body>" +
                        "</request>";

        String log1 = "Request: " + request;

        // enqueue returns at once. On Android, Retrofit delivers the callbacks on the main thread,
        // which is why they can touch views directly.
        Call<String> call = activationApi.activationRequest(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                StyleableToast.makeText(SignQueueListActivity.this,
                        "عملبات با خطا روبرو شد. لطفاً دوباره امتحان کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error)
                        .show();
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // The list changes only when response.isSuccessful() is true; any other response leaves the
                // current list and adapter in place.
                if (response != null && response.isSuccessful()) {
                    // The JSON list is the text between the body tags of the reply.
                    String body = StringUtils.substringBetween(
                            response.body(),
                            "<body>", "</body>");

                    //Get notifs list start

                    SignReqList mSignList = createSignList(body);
                    // A parsed list replaces notificationDbHelpers and gets a fresh adapter with
                    // this activity as click listener. A null parse result sets an adapter over
                    // null and leaves notificationDbHelpers as it was.
                    if (mSignList != null) {
                        notificationDbHelpers = mSignList.getList();

                        adapter = new NotificationAdapter(getApplicationContext(), notificationDbHelpers);
                        adapter.setClickListener(SignQueueListActivity.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter = new NotificationAdapter(getApplicationContext(), null);
                        recyclerView.setAdapter(adapter);
                    }


                    //Get notifs list end


                }
            }
        });
    }


    /**
     * Gson maps the JSON onto SignReqList. Null or empty text yields null, which onResponse treats
     * as an empty result.
     */
    private SignReqList createSignList(String encryptedTxt) {
        Gson gson = new Gson();
        return gson.fromJson(
                encryptedTxt,
                SignReqList.class);
    }


    /**
     * Stops hint audio and opens SignReqActivity for the tapped request. The extra keys must match
     * the ones SignReqActivity reads: owner, url, subject, dbId and imgUrl.
     */
    @Override
    public void onItemClick(View view, int position, SignRequest req) {
        Intent intent = new Intent(SignQueueListActivity.this, SignReqActivity.class);

        AudioPlayer.releasePlayer();

        //Put back stack to this
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_ACTIVITY_CLEAR_TOP, an existing SignReqActivity in the task has the activities
        // above it removed instead of a second copy being stacked.
        intent.putExtra("owner", req.getOwner());
        intent.putExtra("url", req.getUrl());
        intent.putExtra("subject", req.getSubject());
        intent.putExtra("dbId", req.getId());
        intent.putExtra("imgUrl", req.getImageUrl());

        startActivity(intent);
    }

    /**
     * Sends a signed deletenotifqueue request for the item at position. Both callbacks clear
     * isRunning and close the dialog that onSwiped opened.
     */
    private void deleteSignRequest(RecyclerView.ViewHolder viewHolder, int position) throws UnrecoverableEntryException, CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, SignatureException, InvalidKeyException {
        String license = SharedPrefrencesFunctions.restoreLicenseUsed(
                SignQueueListActivity.this);

        // Signed text is the license followed by the item id. For example, license "L1" and id 42
        // give "L142".
        String dataToSign = license + notificationDbHelpers.get(position).getId();

        String signature = new Util().signWithAppKey(dataToSign.getBytes(StandardCharsets.UTF_16LE));

        String request =
                "<request>" +
                        "<application>8</application>\n" +
                        "<action>deletenotifqueue</action>" +
                        "<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                        "<body>" +
                        "<license>" + license + "</license>" +
                        "<sign>" + signature + "</sign>" +
                        "<Id>" + notificationDbHelpers.get(position).getId() + "</Id>" +
                        "</body>" +
                        "</request>";

        String log1 = "Request: " + request;

        // Builds its own ActivationApi from RetrofitHelper, so it does not depend on the field
        // that getNotifsRegularly sets.
        Call<String> call = RetrofitHelper.INSTANCE.getInstance().create(ActivationApi.class).activationRequest(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isRunning = false;
                t.printStackTrace();
                if (pDialog.isShowing())
                    pDialog.cancel();
                StyleableToast.makeText(SignQueueListActivity.this,
                        "عملبات با خطا روبرو شد. لطفاً دوباره امتحان کنید", Toast.LENGTH_LONG, R.style.myToast_Is_Error)
                        .show();
            }

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                try {
                    // The flag and dialog are reset before the removal, so they are reset even if
                    // the removal throws into the catch below.
                    isRunning = false;
                    if (pDialog.isShowing())
                        pDialog.cancel();
                    if (response != null && response.isSuccessful()) {
                        notificationDbHelpers.get(position).getId();

                        // Only a successful reply removes the row. notifyItemRemoved is given the
                        // holder's current position so the adapter animates that row out.
                        notificationDbHelpers.remove(viewHolder.getAdapterPosition());
                        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Creates a new indeterminate ProgressDialog on each call and keeps it in pDialog for the
     * delete paths to cancel.
     */
    private void showDialogue(String message) {
        pDialog = ProgressDialog.show(SignQueueListActivity.this, "", message, true);
    }

    /**
     * Toggles the hint audio. If it is playing, it is stopped, the icon is set to volume_off and
     * auto-play is saved as false. Otherwise playback is prepared, the icon is set to volume_high
     * and auto-play is saved as true. The saved flag drives both the starting icon and the delayed
     * click in onCreate.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView mImageView = (AppCompatImageView) view;
        if(AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            mImageView.setImageResource(R.drawable.volume_off);

            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            // Playback starts in the prepared callback, not right after this call returns.
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(),
                    "m5.mpeg",
                    player -> AudioPlayer.getMediaPlayerInstance().start());

            mImageView.setImageResource(R.drawable.volume_high);

            PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
        }
    }
}
