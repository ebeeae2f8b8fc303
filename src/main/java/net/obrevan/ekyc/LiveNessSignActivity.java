/*
 * Runs the signature step: the user draws or photographs a signature, the image is uploaded, and
 * the flow then moves to a selfie or video screen or ends by signing a result token. Both capture
 * paths return bytes under SCAN_RESULT, which are kept in signatureBytes and shown in signImage.
 * When neither permission extra is set, verifyToken fetches a result code and message from the
 * server. signAndSendResult wraps them in a JWT, gets it signed by the server and starts the
 * callback target. Every failure ends in showError, which only shows a dialog and leaves the user
 * on this screen.
 */
package net.obrevan.ekyc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import javax.crypto.SecretKey;

import net.obrevan.ekyc.App.ApiService;
import net.obrevan.ekyc.ResponseUtils.Result;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveNessSignActivity extends AppCompatActivity {

    ImageView signImage;
    ImageView processImage;

    /**
     * Holds the last captured signature. Each successful capture replaces it, and next sends it as
     * the multipart body.
     */
    byte[] signatureBytes;
    boolean hasSignature = false;
    /**
     * Keeps next from starting a second upload while one is in flight. It is cleared in both
     * callbacks and on the missing-signature path.
     */
    boolean submitting = false;
    /**
     * The JWT built in signAndSendResult, kept in a field so the response callback can forward it.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
        setContentView(R.layout.activity_live_ness_sign);
        signImage = findViewById(R.id.sign);
        processImage = findViewById(R.id.process);
    }

    public void cancel(View v) {
        finish();
    }

    public void doSighn(View v) {
        Intent intent = new Intent(LiveNessSignActivity.this, LiveNessDoSignActivity.class);
        intent.putExtras(getIntent());
        // onActivityResult does not tell 601 and 602 apart, so a drawn signature and a
        // photographed one are handled the same way.
        startActivityForResult(intent, 601);
    }

    public void takePhoto(View v) {
        Intent intent = new Intent(LiveNessSignActivity.this, LiveNessScanImageActivity.class);
        intent.putExtras(getIntent());
        // Tells the shared scanner screen which capture this is, as the card screen does with ro
        // and posht.
        intent.putExtra("from", "sign");
        startActivityForResult(intent, 602);
    }

    public void next(View v) {
        if (submitting)
            return;
        // Set before validation so a double tap cannot start two requests; every early return must
        // reset it.
        submitting = true;

        if (!hasSignature) {
            showError(getResources().getString(R.string.checkSignPhoto));
            submitting = false;
            return;
        }

        ApiService apiService = App.getRetrofit().create(ApiService.class);
        // The request carries the form field name Signature and the file name signImage, with the
        // raw bytes as the body.
        MultipartBody.Part part = MultipartBody.Part.createFormData("Signature", "signImage", RequestBody.create(MediaType.parse("media/*"), signatureBytes));
        // The token comes from firstStarterActivity's static field, not from this screen's extras.
        Call<ResponseBody> call = apiService.uploadSignature(firstStarterActivity.serverAddress + "/api/Inquiry/SaveSignature?tokenValue=" + firstStarterActivity.token, part);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reset first so that every outcome below, including an error dialog, lets the
                // user tap next again.
                submitting = false;
                try {
                    String sss = response.body().string();
                    Result result = new Gson().fromJson(sss, Result.class);
                    // A nonzero code means the server rejected the upload. Its message is shown
                    // and the flow stops here.
                    if (result.getRespnseCode() != 0) {
                        showError(result.getRespnseMessage());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = "sign/next" + "/" + "call.toString = " + call.toString() + "\n\n";
                    error += "Throwable = " + e.getMessage() + "\n\n";
                    error += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                    error += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                    showError("خطا در دریافت اطلاعات درخواست");
                    return;
                }

                try {
                    // SelfiePermission takes priority over VideoPermission. With neither set, the
                    // flow skips capture and goes straight to verification. In both branches this
                    // screen is finished as the next one starts.
                    if (getIntent().getBooleanExtra("SelfiePermission", false)) {
                        Intent intent = new Intent(LiveNessSignActivity.this, LiveNessEhrazActivity.class);
                        intent.putExtras(getIntent());
                        finish();
                        startActivity(intent);
                    } else if (getIntent().getBooleanExtra("VideoPermission", false)) {
                        Intent intent = new Intent(LiveNessSignActivity.this, VideoCaptureActivity.class);
                        intent.putExtras(getIntent());
                        finish();
                        startActivity(intent);
                    } else
                        verifyToken();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                submitting = false;
                String error = "sign/next" + "//" + "call.toString = " + call.toString() + "\n\n";
                error += "Throwable = " + t.getMessage() + "\n\n";
                error += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                error += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                showError("خطا شبکه در دریافت اطلاعات درخواست");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;
        signatureBytes = data.getByteArrayExtra("SCAN_RESULT");
        // Decoded for display only; next uploads the raw bytes, not this bitmap.
        Bitmap bmp = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length);
        signImage.setImageBitmap(bmp);
        // Switches the progress indicator to show this step is done.
        processImage.setImageDrawable(getDrawable(R.drawable.n4of10));
        // Set only after a successful result, so next never uploads before bytes exist.
        hasSignature = true;
    }

    /**
     * Asks the server to check the session token and passes along whatever code and message it
     * returns, failure codes included. Only a parse or network error stops the flow here.
     */
    private void verifyToken() {
        ApiService apiService = App.getRetrofit().create(ApiService.class);
        Call<ResponseBody> call = apiService.verifyToken(firstStarterActivity.serverAddress + "/api/Inquiry/VerifyToken?tokenValue=" + firstStarterActivity.token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String sss = response.body().string();
                    Result result = new Gson().fromJson(sss, Result.class);
                    signAndSendResult(result.getRespnseCode(), result.getRespnseMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = "createResultAndsend" + "/" + "call.toString = " + call.toString() + "\n\n";
                    error += "Throwable = " + e.getMessage() + "\n\n";
                    error += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                    error += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                    showError("خطا در دریافت اطلاعات درخواست");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = "createResultAndsend" + "//" + "call.toString = " + call.toString() + "\n\n";
                error += "Throwable = " + t.getMessage() + "\n\n";
                error += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                error += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                showError("خطا شبکه در دریافت اطلاعات درخواست");
            }
        });
    }

    private void signAndSendResult(int resultCode, String resultMessage) {
        // A new key is built on every call. The server's signature from SignData is what travels
        // with the token.
        SecretKey key = Keys.secretKeyFor(SignatureAlgorithm.HS256);
        // values are quoted so that they cannot break out of the JSON payload
        String jwtResultData = "{" +
                "\"token\":" + JSONObject.quote(getIntent().getStringExtra("token")) + "," +
                "\"resultCode\": " + resultCode + "," +
                "\"resultMessage\":" + JSONObject.quote(resultMessage) +
                "}";
        // compact yields the three dot-separated parts header.payload.signature, which
        // MainActivity's onResume splits to read the payload.
        token = Jwts.builder().setPayload(jwtResultData).signWith(key).compact();

        ApiService apiService = App.getRetrofit().create(ApiService.class);
        // The whole JWT goes to the server as a query value for it to sign.
        Call<ResponseBody> call = apiService.signData(firstStarterActivity.serverAddress + "/api/home/SignData?dataToSign=" + token);
        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             try {
                                 String sss = response.body().string();
                                 Result result = new Gson().fromJson(sss, Result.class);
                                 if (result.getRespnseCode() == 0) {
                                     try {

                                         // Takes the text between ";action=" and the next
                                         // ";category=". For a callback string like the one
                                         // MainActivity builds, this yields
                                         // net.obrevan.ekyc.MainActivity. A missing extra or
                                         // action segment throws here and reaches the last catch
                                         // below as a dialog.
                                         String packageName = getIntent().getStringExtra("CallbackURL").split(";action=")[1].split(";category=")[0];

                                         // When the action text names a class that can be loaded
                                         // here, that class is started directly as an explicit
                                         // target.
                                         Intent intent = new Intent(LiveNessSignActivity.this, Class.forName(packageName));
                                         intent.addCategory(Intent.CATEGORY_DEFAULT);
                                         intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                         intent.putExtra("token", token);
                                         // result is cast to String; the server's signature of
                                         // token goes out as tokenSignature.
                                         intent.putExtra("tokenSignature", (String) result.getResult());
                                         finish();
                                         startActivity(intent);
                                     } catch (ClassNotFoundException e) {
                                         e.printStackTrace();

                                         String packageName = getIntent().getStringExtra("CallbackURL").split(";action=")[1].split(";category=")[0];

                                         // Otherwise the same text is used as an intent action,
                                         // limited to this app's own package. An exception in this
                                         // block skips the sibling catch and reaches the outer
                                         // handler.
                                         Intent intent = new Intent(packageName);
                                         intent.setPackage(getPackageName());
                                         intent.addCategory(Intent.CATEGORY_DEFAULT);
                                         intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                         intent.putExtra("token", token);
                                         intent.putExtra("tokenSignature", (String) result.getResult());
                                         finish();
                                         startActivity(intent);
                                     } catch (Exception e) {
                                         showError(e.getMessage());
                                     }
                                 } else {
                                     // A nonzero code shows the exception text the server
                                     // returned.
                                     showError(result.getException().toString());
                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                                 String error = "sign/signResultTosend" + "/" + "call.toString = " + call.toString() + "\n\n";
                                 error += "Throwable = " + e.getMessage() + "\n\n";
                                 error += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                                 error += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                                 showError("خطا در دریافت اطلاعات درخواست");
                             }
                         }

                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             String error = "sign/signResultTosend" + "//" + "call.toString = " + call.toString() + "\n\n";
                             error += "Throwable = " + t.getMessage() + "\n\n";
                             error += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                             error += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                             showError("خطا شبکه در دریافت اطلاعات درخواست");
                         }
                     }
        );
    }

    /**
     * One button with no listener, so dismissing only closes the dialog. The caller decides
     * whether the flow stops.
     */
    private void showError(String message) {
        new AlertDialog.Builder(LiveNessSignActivity.this)
                .setMessage(message)
                .setTitle("خطا")
                .setIcon(R.drawable.warning)
                .setPositiveButton("تلاش مجدد", null)
                .show();
    }
}
