/*
 * Shows the USB connection screen. onCreate starts a connectTask that builds a TCPClient on
 * TCPClient.USB_PORT on a background thread, and the main-thread handler turns the client's
 * connection events into icon changes, or on failure closes the client and moves to
 * ComputerActivity. mTcpClient and conctTask are shared by the UI thread, the task and
 * closeSocket, which stops the client, cancels the task and clears both. Back press and
 * destruction send "FE" through an existing client before closing it. A spoken hint can be toggled
 * and plays automatically two seconds after start when the saved preference allows it.
 */
package ir.co.quaberex.dastine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import connection.TCPClient;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.views.CustomAlertDialog;

import prirobex.ConnectionEvent;

public class UsbActivity extends AppCompatActivity {
    TextView lblVersion;


    /**
     * Written by connectTask on a pool thread and read on the main thread, hence volatile. It is
     * null until the client is built and again after closeSocket.
     */
    private volatile TCPClient mTcpClient = null;
    private connectTask conctTask = null;

    ImageView imgCanal, imgConnectionStatus;

    /**
     * Passed unchanged, together with iv, to the TCPClient constructor in connectTask.
     */
    byte[] key = null;
    byte[] iv = null;


    /**
     * Disables the view and re-enables it 500 ms later through a runnable posted on the view, so a
     * second tap within that window is ignored.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, which is the main thread. That is why connectTask can post UI work through it, and
     * why events delivered to it may touch views.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == ConnectionEvent.SUCCESS.getCode()) {
                connectUI();
                StyleableToast.makeText(UsbActivity.this, "اتصال با موفقیت برقرار شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
            } else if (msg.what == ConnectionEvent.FAILD.getCode()) {
                try {
                    // The client's timer is stopped and the client closed before the screen is
                    // replaced. An exception here is swallowed, so the handler keeps running.
                    mTcpClient.stopTimerTask();
                    closeSocket();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), ComputerActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    String a = e.getMessage();
                }
            } else if (msg.what == ConnectionEvent.CARD_REMOVED.getCode() || msg.what == ConnectionEvent.FILE_DOWNLOADED.getCode()) {
                // nothing to do for these events
            } else if (msg.what == ConnectionEvent.APDU_SENT.getCode()) {
                // The channel LED turns yellow when an APDU goes out and off when a reply arrives,
                // so it lights only while an exchange is in flight.
                imgCanal.setImageResource(R.drawable.led_yellow);
            } else if (msg.what == ConnectionEvent.APDU_RECIEVED.getCode()) {
                imgCanal.setImageResource(R.drawable.led_off);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Acts only when a client exists. Cancelling the task makes AsyncTask call onCancelled, which
     * calls closeSocket again, but mTcpClient is null by then, so the second call does nothing.
     */
    private void closeSocket() {
        try {
            if (mTcpClient != null) {
                mTcpClient.stopClient();
                conctTask.cancel(true);
                conctTask = null;
                mTcpClient = null;
            }
        } catch (Exception ex) {
            String res = "closeSocket: " + ex.getMessage();

        }
    }

    public void connectUI() {
        imgConnectionStatus.setImageResource(R.drawable.usb_connected);
    }

    /**
     * Resets both icons to their idle images and finishes the activity.
     */
    public void disconnectUI() {
        imgConnectionStatus.setImageResource(R.drawable.usb_notconnected);
        imgCanal.setImageResource(R.drawable.led_off);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only an open socket brings up the confirmation dialog. Otherwise the client, if any, is
        // closed and the screen returns straight to ComputerActivity.
        if (mTcpClient != null && mTcpClient.socketIsConnected()) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, "توجه", "اتصال با رایانه از دست خواهد رفت، آیا مایل به ادامه فرایند هستید؟", "خیر", "بله");
            customAlertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preventTwoClick(v);
                    customAlertDialog.dismiss();
                }
            });
            customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preventTwoClick(v);
                    // "FE" must go out before closeSocket, because closeSocket sets mTcpClient to
                    // null.
                    mTcpClient.sendMessage("FE", false);
                    closeSocket();
                    Intent computerActivity = new Intent(getApplicationContext(), ComputerActivity.class);
                    startActivity(computerActivity);
                    finish();
                }
            });
            customAlertDialog.show();
        } else {
            closeSocket();
            Intent computerActivity = new Intent(getApplicationContext(), ComputerActivity.class);
            startActivity(computerActivity);
            finish();
        }
    }


    /**
     * The client is handed back through the mTcpClient field, not the task result, which is always
     * null.
     */
    public class connectTask extends AsyncTask<String, String, TCPClient> {
        public connectTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            closeSocket();
        }

        @Override
        protected TCPClient doInBackground(String... message) {
            try {
                mTcpClient = new TCPClient(getApplicationContext(), TCPClient.USB_PORT, handler, key, iv);
            } catch (Exception e) {
                e.printStackTrace();
                // The task runs on a pool thread, so the toast and the navigation are posted to
                // the main-thread handler.
                handler.post(() -> {
                    Toast.makeText(UsbActivity.this, "اتصال برقرار نشد.", Toast.LENGTH_LONG).show();
                    finish();
                    startActivity(new Intent(getApplicationContext(), ComputerActivity.class));
                });
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb);
        // ViewPump.init sets the process-wide ViewPump instance, here with the Calligraphy
        // interceptor and a default font path.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );

        imgCanal = (ImageView) findViewById(R.id.imLedTransmit);
        imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Drop any previous connection and start a new client in the background
        try {
            closeSocket();
        } catch (Exception e) {

        }
        try {
            conctTask = new connectTask();
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it on AsyncTask's
            // default serial executor.
            conctTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {

        }

        AppCompatImageView playHint = findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext())) {
            playHint.setImageResource(R.drawable.volume_off);
        }
        // After 2000 ms the hint view is clicked programmatically. This happens only if the views
        // are still attached and auto-play is still on, so a screen closed within two seconds
        // plays nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imgCanal.isAttachedToWindow() &&
                        PrefrencesHelper.getAutoPlay(getApplicationContext())) {
                    findViewById(R.id.ivPlayHint).performClick();
                }
            }
        }, 2 * 1000);
    }


    @Override
    public void onDestroy() {
        try {
            // A task that has not produced a client yet is cancelled. All steps share one try, so
            // a failure skips the later ones while super.onDestroy and the player release still
            // run.
            if (mTcpClient == null && conctTask != null) {
                conctTask.cancel(true);
            }
            mTcpClient.sendMessage("FE", false);
            closeSocket();
            finish();
        } catch (Exception e) {

        }
        super.onDestroy();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the hint player whenever the screen leaves the foreground.
        AudioPlayer.releasePlayer();
    }

    /**
     * If the hint is playing, it is stopped and auto-play is saved as off. Otherwise m22.mpeg is
     * prepared and started from the prepared callback, and auto-play is saved as on, which the
     * delayed click in onCreate reads on the next start.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m22.mpeg", mediaPlayer -> AudioPlayer.getMediaPlayerInstance().start());
            imageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
        }
    }
}
