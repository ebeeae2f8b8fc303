/*
 * Shows the Wi-Fi connection screen. onCreate starts a connectTask that builds a TCPClient on
 * WIFI_PORT on a background thread. The user either requests a connection or pairs, each by
 * broadcasting a message with this device's Wi-Fi IP, the port and, for pairing, the code typed
 * in. Connection events reach the main-thread handler, which updates the status and channel LED
 * icons, or on failure closes the client and returns to ComputerActivity. The last pairing code is
 * saved on each pair attempt and restored on start, and onResume refreshes the displayed IP.
 */
package ir.co.quaberex.dastine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomAlertDialog;

import prirobex.ConnectionEvent;

public class WifiActivity extends AppCompatActivity {
    Button btnPair, btnPairingCode;
    /**
     * Written by connectTask on a pool thread and read on the main thread, hence volatile. It is
     * null until the client is built and again after closeSocket.
     */
    private volatile TCPClient mTcpClient = null;
    private connectTask conctTask = null;

    TextView lblIpAddress, lblVersion;
    ImageView imgCanal, imgConnectionStatus;

    EditText edtParingCode;
    /**
     * Passed unchanged, together with iv, to the TCPClient constructor in connectTask.
     */
    byte[] key = null;
    byte[] iv = null;

    /**
     * Hides the soft keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        // With nothing focused, a new View stands in so there is still a view to ask for a window
        // token.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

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
     * The same port is given to TCPClient and written after the IP in both broadcast messages.
     */
    final int WIFI_PORT = 51362;
    final int BROADCAST_PORT = 51360;

    /**
     * Created in a field initializer, so it binds to the main thread's looper. connectTask relies
     * on this when it posts UI work, and views may be updated from the events delivered here.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == ConnectionEvent.SUCCESS.getCode()) {
                connectUI();
                StyleableToast.makeText(WifiActivity.this, "اتصال با موفقیت برقرار شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
            } else if (msg.what == ConnectionEvent.FAILD.getCode()) {
                try {
                    // Unlike the USB screen, the icons are reset by disconnectUI before the client
                    // is closed and the screen replaced. Exceptions are swallowed.
                    mTcpClient.stopTimerTask();
                    disconnectUI();
                    closeSocket();
                    finish();
                    Intent computerActivity = new Intent(getApplicationContext(), ComputerActivity.class);
                    startActivity(computerActivity);
                } catch (Exception exception) {

                }
            } else if (msg.what == ConnectionEvent.CARD_REMOVED.getCode() || msg.what == ConnectionEvent.FILE_DOWNLOADED.getCode()) {
                // nothing to do for these events
            } else if (msg.what == ConnectionEvent.APDU_SENT.getCode()) {
                // The channel LED turns yellow when an APDU goes out and off when a reply arrives.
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

        }
    }

    public void connectUI() {
        imgConnectionStatus.setImageResource(R.drawable.wifi_connected);
    }

    public void disconnectUI() {
        imgConnectionStatus.setImageResource(R.drawable.wifi_notconnected);
        imgCanal.setImageResource(R.drawable.led_off);
    }

    /**
     * Formatter.formatIpAddress turns WifiInfo's integer address into dotted text. This is the
     * address placed in the broadcast messages.
     */
    public String getIPAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ipAddress = Formatter.formatIpAddress(info.getIpAddress());
        return ipAddress;
    }

    /**
     * The same lookup, used by onResume for the on-screen label.
     */
    public String getWifiIPAddress() {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ip = wifiMgr.getConnectionInfo().getIpAddress();
        return Formatter.formatIpAddress(ip);
    }


    @Override
    public void onBackPressed() {
        // Only an open socket brings up the confirmation dialog. Confirming sends "FE" before
        // closeSocket, because closeSocket sets mTcpClient to null.
        if (mTcpClient != null && mTcpClient.socketIsConnected()) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, "توجه", "اتصال با رایانه از دست خواهد رفت، آیا مایل به ادامه فرایند هستید؟", "خیر", "بله");
            customAlertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preventTwoClick(v);
                    mTcpClient.sendMessage("FE", false);
                    closeSocket();
                    Intent computerActivity = new Intent(getApplicationContext(), ComputerActivity.class);
                    startActivity(computerActivity);
                    finish();
                }
            });
            customAlertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preventTwoClick(v);
                    customAlertDialog.dismiss();
                }
            });
            customAlertDialog.show();
        } else {
            try {
                // If stopping the client throws, the catch performs the same navigation, so back
                // still leaves the screen.
                mTcpClient.stopTimerTask();
                closeSocket();
                Intent computerActivity = new Intent(getApplicationContext(), ComputerActivity.class);
                startActivity(computerActivity);
                finish();
            } catch (Exception exception) {
                Intent computerActivity = new Intent(getApplicationContext(), ComputerActivity.class);
                startActivity(computerActivity);
                finish();
            }
        }
    }

    public void onClickPair(View v) {
        preventTwoClick(v);
        // The field is overwritten with the result of Util.changeNumberToEnglish, so the broadcast
        // and the saved code both use the converted text.
        edtParingCode.setText(Util.changeNumberToEnglish(edtParingCode.getText().toString()));
        hideKeyboard(this);
        // For pairing code 1234, the message is "mKeyOne;ip:", then the IP, then ":51362;1234;".
        String msg = "mKeyOne;ip:" + getIPAddress() + ":" + WIFI_PORT + ";" + edtParingCode.getText().toString() + ";";
        // The broadcast goes out only when a client exists. The code is saved either way and put
        // back into the field by onCreate.
        if (mTcpClient != null) {
            mTcpClient.sendBroadcast(msg, this);
        }
        SharedPrefrencesFunctions.saveLastPairCode(edtParingCode.getText().toString(), this);
    }

    public void onClickRequest(View v) {
        preventTwoClick(v);
        edtParingCode.setText(Util.changeNumberToEnglish(edtParingCode.getText().toString()));
        // Same message as pairing but without a code. The instruction toast below is shown whether
        // or not a client exists.
        String msg = "mKeyOne;ip:" + getIPAddress() + ":" + WIFI_PORT + ";";
        if (mTcpClient != null) {
            mTcpClient.sendBroadcast(msg, this);
        }
        StyleableToast.makeText(WifiActivity.this, "کدی که بر روی رایانه شما نمایش داده شده را وارد نمایید و بر روی دکمه اتصال کلیک کنید.", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
    }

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
                // The client is handed back through mTcpClient, and the task result is always
                // null. On failure, the toast and navigation are posted to the main-thread
                // handler, because this runs on a pool thread.
                mTcpClient = new TCPClient(getApplicationContext(), WIFI_PORT, handler, key, iv);

            } catch (Exception e) {

                e.printStackTrace();
                handler.post(() -> {
                    Toast.makeText(WifiActivity.this, "اتصال برقرار نشد.", Toast.LENGTH_LONG).show();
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
        setContentView(R.layout.activity_wifi);
        // ViewPump.init sets the process-wide ViewPump instance, here with the Calligraphy
        // interceptor and a default font path.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );

        imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);
        imgCanal = (ImageView) findViewById(R.id.imLedTransmit);

        lblVersion = (TextView) findViewById(R.id.lblVersion);
        lblIpAddress = (TextView) findViewById(R.id.txtIpAd);
        edtParingCode = (EditText) findViewById(R.id.edPairingCode);

        // Keeps the screen on while the pairing screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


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

        // Prefills the last pairing code saved by onClickPair.
        edtParingCode.setText(SharedPrefrencesFunctions.restorePairCode(this));
        btnPairingCode = (Button) findViewById(R.id.btnRequestConnection);
        btnPairingCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRequest(view);
            }
        });

        btnPair = (Button) findViewById(R.id.btnPair);
        btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPair(view);
            }
        });

        AppCompatImageView playHint = findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext())) {
            playHint.setImageResource(R.drawable.volume_off);
        }
        // After 2000 ms the hint view is clicked programmatically, but only while btnPairingCode
        // is still attached and auto-play is on. A screen closed within two seconds therefore
        // plays nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (btnPairingCode.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(getApplicationContext())) {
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

    @Override
    public void onResume() {
        super.onResume();

        String ipAddr = getWifiIPAddress();
        String ipText = "IP Address: " + ipAddr;
        Spannable spannable = new SpannableString(ipText);
        // "IP Address: " is 12 characters long, so the bold span covers exactly the address. An
        // 11-character address, for example, is bolded over [12, 23).
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 12, 12 + ipAddr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lblIpAddress.setText(spannable);
    }

    /**
     * If the hint is playing, it is stopped and auto-play is saved as off. Otherwise m21.mpeg is
     * prepared and started from the prepared callback, and auto-play is saved as on for the
     * delayed click in onCreate.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m21.mpeg", mediaPlayer -> AudioPlayer.getMediaPlayerInstance().start());
            imageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
        }
    }
}//end class
