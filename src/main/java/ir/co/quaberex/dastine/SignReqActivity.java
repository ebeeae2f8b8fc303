/*
 * Shows one sign request received as intent extras (owner, subject, url, database id and image
 * URL) and lets the user confirm or dismiss it. onCreate and onNewIntent both copy the extras into
 * fields, fill the text views and start an ImageLoadTask. That task downloads a data-URI text in
 * the background, decodes its base64 part into a Bitmap and sets it on the image view. Confirming
 * runs decideLocation, which starts DastineServerService in the foreground, deletes stored
 * notifications whose link equals url, cancels the app's notifications, then opens ISGActivity
 * with url and finishes.
 */
package ir.co.quaberex.dastine;

import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.co.quaberex.dastine.dao.NotificationRepository;
import ir.co.quaberex.dastine.model.NotificationDbHelper;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.service.DastineServerService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class SignReqActivity extends AppCompatActivity {

    Crypto crypto;
    String owner, url, title;

    int dbId;
    ImageView imgSign;
    Button btnConfirm, btnCancel;

    /**
     * ContextCompat.startForegroundService uses startForegroundService on Android 8 and later,
     * where the service must then promptly call startForeground.
     */
    private void startService() {
        Intent serviceIntent = new Intent(getApplicationContext(), DastineServerService.class);
        androidx.core.content.ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors, such as the Calligraphy font one,
        // act on views inflated through this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_req);

        CalligraphyConfig c = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/desired_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();

        // ViewPump.init registers the Calligraphy interceptor with the default font for inflation
        // that happens from then on.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(c))
                .build());

        Intent intent = getIntent();

        btnConfirm = findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideLocation(v);
            }
        });

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(v);
            }
        });

        owner = intent.getStringExtra("owner");
        String log = "Owner: " + owner;

        url = intent.getStringExtra("url");
        log = "url: " + url;

        title = intent.getStringExtra("subject");
        log = "title: " + title;

        // dbId is 0 when the extra is absent.
        dbId = intent.getIntExtra("dbId", 0);

        String imgData = intent.getStringExtra("imgUrl");

        imgSign = findViewById(R.id.imgSignImage);

        // The image loads off the main thread, so the owner and title appear without waiting for
        // it.
        ImageLoadTask task = new ImageLoadTask(imgData, imgSign);
        task.execute();

        log = "title: " + title;

        TextView txtOwner = findViewById(R.id.txtSignOwner);
        TextView txtTitle = findViewById(R.id.txtSignTitle);

        txtOwner.setText(owner);
        txtTitle.setText(title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        owner = intent.getStringExtra("owner");
        String log = "Owner: " + owner;

        url = intent.getStringExtra("url");
        log = "url: " + url;

        title = intent.getStringExtra("subject");
        log = "title: " + title;

        dbId = intent.getIntExtra("dbId", 0);

        imgSign.setImageDrawable(null);
        new ImageLoadTask(intent.getStringExtra("imgUrl"), imgSign).execute();

        log = "title: " + title;

        TextView txtOwner = findViewById(R.id.txtSignOwner);
        TextView txtTitle = findViewById(R.id.txtSignTitle);

        txtOwner.setText(owner);
        txtTitle.setText(title);
    }

    /**
     * Opens ISGActivity with url in a Bundle and finishes, so pressing Back does not return to
     * this request.
     */
    public void redirectISGInWebView() {
        NotificationDbHelper notificationDbHelper = new NotificationDbHelper();
        notificationDbHelper.setOwner(owner);
        notificationDbHelper.setSubject(title);
        notificationDbHelper.setUrl(url);
        notificationDbHelper.setId(dbId);

        Intent intent = new Intent(getApplicationContext(), ISGActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Deletes the stored notification matching this request's fields, then hands url to any app
     * that handles ACTION_VIEW and finishes.
     */
    public void redirectISGInBrowser(View view) {
        NotificationDbHelper notificationDbHelper = new NotificationDbHelper();
        notificationDbHelper.setOwner(owner);
        notificationDbHelper.setSubject(title);
        notificationDbHelper.setUrl(url);
        notificationDbHelper.setId(dbId);

        NotificationRepository notificationRepository = NotificationRepository.getInstance();

        //Delete notif
        notificationRepository.deleteNotif(notificationDbHelper);

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        finish();
    }

    public void dismiss(View view) {
        finish();
    }

    /**
     * Order matters: the service is started and the stored and posted notifications are cleared
     * before redirectISGInWebView finishes this activity.
     */
    public void decideLocation(View view) {
        Util.preventTwoClick(view);

        startService();

        NotificationRepository notificationRepository = NotificationRepository.getInstance();
        notificationRepository.deleteNotifByLink(this.url);

        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one for this
        // request.
        nMgr.cancelAll();

        redirectISGInWebView();
    }

    /**
     * Downloads the image text in doInBackground on a worker thread; onPostExecute then sets the
     * result on the main thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            BufferedReader bufferedReader = null;
            try {
                // A null or malformed url throws here; the catch prints it and the task returns
                // null.
                URL urlConnection = new URL(url);

                connection = (HttpURLConnection) urlConnection
                        .openConnection();

                connection.setDoInput(true);
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);

                StringBuffer streamData = new StringBuffer();

                String tempBuffer;
                // readLine drops line breaks, so a base64 payload spread over several lines is
                // joined into one string.
                while( (tempBuffer = bufferedReader.readLine()) != null){
                    streamData = streamData.append(tempBuffer);
                }
                String streamDataStr = "Image: " + streamData.toString();

                // the payload is a data URI; keep only the part after the last "base64,"
                String base64Image = streamData.toString().substring(streamData.lastIndexOf("base64,") + 7);
                // For "data:image/png;base64,iVBOR…", lastIndexOf returns 15, plus 7 gives 22, so
                // decoding starts at "iVBOR". Invalid base64 throws and is caught, while bytes
                // that are not an image make decodeByteArray return null.
                byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                return bmp;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The reader and the connection are closed on both the success path and the error
                // path.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);

            // A null result leaves the view as it is, which is empty after onNewIntent has cleared
            // it.
            if (result != null){
                imageView.setImageBitmap(result);
            }
        }
    }
}
