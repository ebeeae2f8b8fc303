/*
 * Runs the home screen of the signing app. In onCreate it builds the notification database, then
 * ends and restarts the key applet's session, or initializes it if it is not ready. It wires the
 * home buttons to other screens, a browser page or a QR scan, and starts background work: a
 * permission request, a battery check, an update check and a signed login post. When the
 * permission result arrives, a websocket to the local server port asks whoever answers for its
 * version. A foreign reply posts code 10 to the shared handler, which closes the app, and a failed
 * connection starts the local server service instead.
 */
package ir.co.quaberex.dastine;

import com.google.zxing.integration.android.IntentIntegrator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.room.Room;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import connection.TCPClient;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.dao.NotificationRepository;
import ir.co.quaberex.dastine.db.AppDatabase;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;
import ir.co.quaberex.dastinelib.Common;
import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.service.DastineServer;
import ir.co.quaberex.dastinemodule.service.DastineServerService;
import ir.co.quaberex.dastinemodule.util.PermissionsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import taldabex.RequestSingleton;
import taldabex.UpdateServiceResult;

import util.HtmlUtils;

import prirobex.ConnectionEvent;
import prirobex.ConnectionType;
import prirobex.KeyoneCsrManager;

/**
 * Hosts the navigation drawer from DrawerActivity. The drawer is initialized only after the layout
 * is set, so its views exist by then.
 */
public class MKeyoneActivity extends DrawerActivity {
    private Button btnQR;
    private Button btnCerts;
    private Button btnSafte;
    private Button btnIdin;
    private Button btnSafte2;
    private Button btnPDFSign;
    private Button btnPDFSign2;
    private Button btnComputer;
    private Button btnBarat;
    private Button btnSignQueue;
    private Button btnchangepass;
    private Button btnchangemngmtpass;
    private Button btnunblockpin;
    private Button btninitialize;
    private ImageView imgTee;
    private TextView lblVersion;
    /**
     * Created in onCreate from the application context. isAppletReady then decides whether the
     * token is initialized or its session is restarted.
     */
    private KeyoneCsrManager mKeyOne;
    private ImageView navbar_close;
    private View passMngSubMenu;
    /**
     * Set by connectTask on a background thread and cleared, together with conctTask, by
     * closeSocket. A non-null value is what tells closeSocket there is a client to stop.
     */
    private TCPClient mTcpClient = null;
    /**
     * Starts as NETWORK; connectTask switches it to USB_CABLE just before it builds the TCP
     * client.
     */
    private ConnectionType connectionMode = ConnectionType.NETWORK;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    CustomAlertDialog customAlertDialog_notXiaomi;
    AppCompatButton  btn_more,btn_about_user,btnManual,btnPassManagement,btnLogOut,
            btnAboutUs;

    public AppDatabase appDatabase;
    /**
     * Passed, together with iv, to the TCPClient constructor in connectTask.
     */
    byte[] key = null;
    byte[] iv = null;
    final int USB_PORT = 51361;
    /**
     * Used, along with port, in the error toast that connectTask shows when building the TCP
     * client throws. port itself is what the client connects to, and it starts at 0.
     */
    String ipAddressOfServerDevice = "";
    int port = 0;
    private connectTask conctTask = null;
    /**
     * Holds the last parsed updater reply; its tag and attribute fields feed the update page and
     * fragment.
     */
    private UpdateServiceResult object;
    private boolean passManSubVisibility = false;

    /**
     * client and ws are replaced each time a local websocket is opened. onDestroy closes whichever
     * ws is current.
     */
    private OkHttpClient client;
    WebSocket ws;
    static final int INTENT_AUTHENTICATE = 1234;

    /**
     * Stays null until the first Xiaomi overlay dialog is built. onResume checks it for null and
     * isShowing so that repeated resumes do not stack a second dialog.
     */
    CustomAlertDialog customAlertDialog_xiaomi = null;
    Crypto crypto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return; // DrawerActivity closed a copy that is not the task root

        setContentView(R.layout.activity_mkeyone);
        // setDefaultNightMode applies to the whole app process, so every activity opened from here
        // also uses the light theme.
        AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_NO);
        // Without allowMainThreadQueries, Room throws when the database is queried on the UI
        // thread; this builder lets the notification DAO run there.
        appDatabase = (AppDatabase) Room.databaseBuilder(this.getApplicationContext(), AppDatabase.class, "notifdb.db")
                .allowMainThreadQueries().build();
        // The repository is handed this database before any screen reads notifications; the
        // returned instance is not kept.
        NotificationRepository.getInstance(appDatabase);
        super.initializeDrawer();

        // The three checked exceptions from construction are only logged, and onCreate carries on.
        try {
            mKeyOne = new KeyoneCsrManager(this.getApplicationContext());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        // A ready applet has its session ended and then begun again, so the screen starts from a
        // fresh session. Each call has its own try, so a failing end still lets begin run, and
        // each failure shows its own error toast.
        if (!mKeyOne.isAppletReady()) {
            initializeToken();
        } else {
            try {
                mKeyOne.endSession();
            } catch (Exception ignored) {
                StyleableToast.makeText(this, "خطا در فرایند بازنشانی رمز کاربری", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).show();
            }

            try {
                mKeyOne.beginSession();
            } catch (Exception ignored) {
                StyleableToast.makeText(this, "خطا در فرایند بازنشانی رمز مدیریتی", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).show();
            }

        }


        lblVersion = (TextView) this.findViewById(R.id.lblVersion);
        // The build number 36 shown here is the same number connectUpdaterService compares
        // against, so both must change together.
        lblVersion.setText("Version: 2.8.0-36");
        btnQR = (Button) this.findViewById(R.id.btnQRConnection);
        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                openCameraForQRScan();
            }
        });

        btnComputer = (Button) this.findViewById(R.id.btnComputerConnection);
        btnComputer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClickComputer finishes this activity after starting ComputerActivity, so back
                // does not return here.
                onClickComputer(v);
            }
        });

        btnCerts = (Button) this.findViewById(R.id.btnCerts);
        btnCerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickmKeyOneCertificate(v);
            }
        });


        btnSignQueue = (Button) this.findViewById(R.id.btnSignQueue);
        btnSignQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                // Unlike the computer, certificate and Idin buttons, this one does not call
                // finish, so back returns to this screen.
                startActivity(new Intent(getApplicationContext(),
                        SignQueueListActivity.class));
            }
        });

        btnPDFSign = (Button) this.findViewById(R.id.btnPDFSign);
        btnPDFSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);

                // ACTION_VIEW with an https URI hands the page to whatever browser the system
                // picks.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://my.zenmevio.ir/usr/login"));
                startActivity(intent);
            }
        });

        btnSafte = (Button) this.findViewById(R.id.btnSafte);
        btnSafte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                // The button only shows a success-styled toast.
                StyleableToast.makeText(MKeyoneActivity.this, "در حال توسعه", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Successfull).show();
            }
        });

        btnIdin = (Button) this.findViewById(R.id.btnIdin);
        btnIdin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Util.preventTwoClick(v);
                Intent i = new Intent(getApplicationContext(), IdinActivity.class);
                startActivity(i);
                // finish removes this screen from the back stack once IdinActivity has been
                // started.
                finish();

            }
        });

        drawerLayout = this.findViewById(R.id.drawerLayout);

        navigationView = this.findViewById(R.id.navigationView);

        btn_more = findViewById(R.id.btn_more);

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument animates the drawer open; onBackPressed closes it the same
                // way.
                drawerLayout.openDrawer(navigationView, true);
            }
        });



        try {
            // crypto is taken from the shared App object rather than built here. The try only logs
            // if reading it throws.
            crypto = App.appCrypto;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // MyTask only issues the INTERNET permission request. Its answer, with request code 1,
        // arrives in onRequestPermissionsResult, and that is what opens the local websocket.
        MyTask t = new MyTask();
        t.execute();

        // These three calls return at once. The battery dialog, the update fragment and the login
        // post all finish later, in whatever order their callbacks arrive.
        checkBatteryOptimized();
        // The currentVersion query parameter is left empty. The version decision is made on the
        // client from the returned lastVersion.
        connectUpdaterService("https://update.vendor.example/api/Updater/GetLastVersion?applicationtag=vendor/SelviRo3&currentVersion=");
        checkNotificationStatus();

    }


    /**
     * The exemption API exists only from API 23. On older devices nothing is checked, and on newer
     * ones the dialog appears only while the app is still battery-optimized.
     */
    private void checkBatteryOptimized() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The empty branch means an app that is already exempt gets no prompt.
            if (pm.isIgnoringBatteryOptimizations(packageName))
                ;
            else {
                showBatteryOptimizationDialog(packageName);
            }
        }
    }

    private void checkNotificationStatus() {

        getGoogleToken();
    }

    /**
     * Login is attempted even when token retrieval fails, with an empty token, so the server still
     * receives the license and signature. If signing throws, the exception is only logged and no
     * login request is sent.
     */
    private void getGoogleToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                try {
                    if (!task.isSuccessful()) {
                        task.getException();
                        doLoginAction("");
                        return;
                    }

                    String token = task.getResult();
                    doLoginAction(token);
                } catch (UnrecoverableEntryException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SignatureException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the signed XML first; if signing throws, connectLoginService is never reached.
     */
    private void doLoginAction(String googleToken) throws UnrecoverableEntryException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException, IOException, SignatureException, InvalidKeyException {
        String xmlRequest = generateLoginRequest(googleToken);

        connectLoginService("https://activation.vendor.example/api/activation/xmlrequest", xmlRequest);


    }

    /**
     * Signs the string "CUSTOMER_CODE-<license>-<token>" as UTF-16LE bytes with the app key and
     * embeds the signature in an XML login request. For example, license "L1" with an empty token
     * signs "CUSTOMER_CODE-L1-". The license and token placed in the XML must match the signed
     * text exactly, or the signature will not match.
     */
    private String generateLoginRequest(String googleToken) throws UnrecoverableEntryException, CertificateException,
            NoSuchAlgorithmException, KeyStoreException, IOException, SignatureException, InvalidKeyException {
        // Reads the license saved in shared preferences; the same value goes into both the signed
        // text and the license element.
        String license = SharedPrefrencesFunctions.restoreLicenseUsed(this);
        Util util = new Util();
        String messageToSign = "CUSTOMER_CODE" + "-" + license + "-" + googleToken;
        Common.convertToBase64(messageToSign.getBytes(StandardCharsets.UTF_16LE));
        return "<request>\n" +
                "<application>8</application>\n" +
                "    <action>login</action>\n" +
                "    <customercode>" + "CUSTOMER_CODE" + "</customercode>\n" +
                "    <body>\n" +
                "    <license>" + license + "</license>\n" +
                "     <sign>" + util.signWithAppKey(messageToSign.getBytes(StandardCharsets.UTF_16LE)) + "</sign>\n" +
                "     <googletoken>" + googleToken + "</googletoken>\n" +
                "    <version>" + Crypto.getApplicationName(this.getApplicationContext()) + " - 2.8.0</version>\n" +
                "    </body>\n" +
                "    </request>";


    }

    /**
     * Opens a websocket to the loopback server port and queues a GetVersion command; OkHttp holds
     * queued messages until the socket opens. It returns true in every case: the real answer
     * arrives later through EchoWebSocketListener.
     */
    private boolean isPortInUsed() {
        client = new OkHttpClient();
        Request request = new Request.Builder().url("ws://127.0.0.1:" + DastineServer.PORT).build();
        WebSocketListener listener = new EchoWebSocketListener();
        ws = client.newWebSocket(request, listener);

        ws.send("{\n" +
                "\"command\": \"GetVersion\"," +
                "\"src\": \"dastine.apk\"," +
                "\"info\": \"YOUR_INFO_TOKEN\"" +
                "}");
        return true;
    }

    /**
     * On a background thread it marks the mode as USB cable and builds a TCPClient on port. The
     * client is given handler so it can report connection events back to the UI thread.
     * doInBackground returns null, and the built client is kept in mTcpClient.
     */
    public class connectTask extends AsyncTask<String, String, TCPClient> {
        @Override
        protected TCPClient doInBackground(String... message) {

            try {

                connectionMode = ConnectionType.USB_CABLE;
                mTcpClient = new TCPClient(getApplicationContext(), port, handler, key, iv);


            } catch (Exception e) {

                e.printStackTrace();
                StyleableToast.makeText(MKeyoneActivity.this, "Invalid Server IP:" + ipAddressOfServerDevice + ", Port: " + port, Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).show();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Stops the client, then cancels the task and clears both references. Any exception is
     * swallowed, so the method can be called from onDestroy and from the handler's failure branch
     * without throwing.
     */
    private void closeSocket() {
        try {
            if (mTcpClient != null) {
                mTcpClient.stopClient();

                conctTask.cancel(true);
                conctTask = null;
                mTcpClient = null;
            }
        } catch (Exception e) {

        }
    }


    /**
     * Decides what happens after the local port has been probed: a foreign reply leads to
     * shutdown, and a failed connection starts the server service.
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        /**
         * 1000 is the WebSocket code for a normal closure; onDestroy uses it when closing ws.
         */
        private static final int NORMAL_CLOSURE_STATUS = 1000;

        @Override
        public void onOpen(WebSocket webSocket
                , Response response) {
            super.onOpen(webSocket, response);

            // Asks the server on the port to identify itself; its text reply is checked in
            // onMessage.
            webSocket.send("{\n" +
                    "\"command\": \"GetVersion\"," +
                    "\"src\": \"dastine.apk\"," +
                    "\"info\": \"YOUR_INFO_TOKEN\"" +
                    "}");

        }

        @Override
        public void onMessage(WebSocket webSocket
                , String text) {
            super.onMessage(webSocket, text);

            // Another application is answering on the port
            if (!text.contains(Crypto.getApplicationName(MKeyoneActivity.this))) {
                Message msg = Message.obtain();
                msg.what = 10;
                String[] tmpArry = text.split("/");
                if (tmpArry.length > 1)
                    msg.obj = tmpArry[0];

                // onMessage runs on an OkHttp thread, so the result is handed to handler to be
                // acted on on the UI thread.
                handler.sendMessage(msg);

            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosed(WebSocket webSocket,
                             int code,
                             String reason) {
            super.onClosed(webSocket, code, reason);

        }

        @Override
        public void onFailure(WebSocket webSocket,
                              Throwable t,
                              Response response) {
            // Any failure, including a refused connection when nothing listens on the port, starts
            // this app's own server as a foreground service.
            super.onFailure(webSocket, t, response);
            Intent serviceIntent = new Intent(MKeyoneActivity.this, DastineServerService.class);
            ContextCompat.startForegroundService(MKeyoneActivity.this, serviceIntent);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread. The ConnectionEvent codes are tested before 10, so if one of them equals 10 its
     * branch takes the message. CARD_REMOVED, FILE_DOWNLOADED and APDU_SENT are accepted without
     * any action.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == ConnectionEvent.SUCCESS.getCode()) {
                StyleableToast.makeText(MKeyoneActivity.this, "اتصال با موفقیت صورت پذیرفت", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Successfull).show();

            } else if (message.what == ConnectionEvent.FAILD.getCode()) {
                // The socket is closed before the error toast, so the TCP client and its task are
                // released even if the toast fails.
                closeSocket();
                StyleableToast.makeText(MKeyoneActivity.this, "خطا در اتصال!!", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).show();
            } else if (message.what == ConnectionEvent.CARD_REMOVED.getCode()) {
            } else if (message.what == ConnectionEvent.FILE_DOWNLOADED.getCode()) {

            } else if (message.what == ConnectionEvent.APDU_SENT.getCode()) {
            } else if (message.what == 10) {
                String app = "";
                if (message.obj != null)
                    app = (String) message.obj;
                StyleableToast.makeText(MKeyoneActivity.this, "پورت اشغال است، لطفا برنامه دیگر را ببندید: " + app, Toast.LENGTH_LONG,
                        R.style.myToast_Is_Information).show();
                // A port held by another program ends this task and every activity in the
                // affinity, after the toast names the program when it is known.
                finishAndRemoveTask();
                finishAffinity();

            }

            super.handleMessage(message);
        }
    };

    private void openBatteryOptimization(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package URI names this app as the one asking for the battery-optimization exemption.
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * Only the confirm button gets a listener here. It dismisses the dialog before opening the
     * system screen.
     */
    private void showBatteryOptimizationDialog(String packageName) {
        CustomSuccessDialog dialog = new CustomSuccessDialog(this,
                "توجه!",
                getResources().getString(R.string.battery_optimization_message),
                "تنظیمات باتری");

        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.preventTwoClick(v);
                dialog.dismiss();
                openBatteryOptimization(packageName);
            }
        });

        dialog.show();

    }

    @Override
    public void onDestroy() {
        try {
            // The TCP socket is closed first, then the websocket with the normal closure code and
            // no reason, and only then does the superclass tear down.
            closeSocket();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        if (ws != null) ws.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, null);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The permission request is issued from doInBackground. INTERNET is granted at install time,
     * so the result normally reports it as granted, and that opens the websocket.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            ActivityCompat.requestPermissions(MKeyoneActivity.this,
                    new String[]{android.Manifest.permission.INTERNET},
                    1);
            return null;
        }
    }

    public void onClickComputer(View v) {

        Util.preventTwoClick(v);
        startActivity(new Intent(getApplicationContext(),
                ComputerActivity.class));
        finish();
    }

    public void onClickmKeyOneCertificate(View v) {
        Util.preventTwoClick(v);
        startActivity(new Intent(getApplicationContext(),
                CertificateActivity.class));
        finish();

    }


    /**
     * Limits the ZXing scanner to QR codes on camera 0, with a beep and a saved barcode image. The
     * scan result comes back to the activity as an activity result.
     */
    public void openCameraForQRScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("Scan");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1, the INTERNET request from MyTask, is handled. An empty
            // grantResults, as on an interrupted request, opens nothing.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    client = new OkHttpClient();
                    Request request = new Request.Builder().url("ws://127.0.0.1:" + DastineServer.PORT).build();
                    WebSocketListener listener = new EchoWebSocketListener();
                    // Unlike isPortInUsed, no message is queued here; GetVersion is sent from the
                    // listener's onOpen.
                    ws = client.newWebSocket(request, listener);

                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the settings screen re-checks the overlay
        // permission. On Android 10 and above without it, Xiaomi devices are sent to the MIUI
        // permission editor and other devices to the standard overlay settings.
        if (PermissionsUtil.isAndroid10OrAbove() && !PermissionsUtil.checkDrawOverlayPermission(this)) {
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    if (customAlertDialog_xiaomi == null || !customAlertDialog_xiaomi.isShowing()) {
                        // The intent is built up front but launched only when the user confirms.
                        // It targets the MIUI security center's editor for this package.
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        customAlertDialog_xiaomi = new CustomAlertDialog(this,
                                "درخواست دو اجازه دسترسی",
                                "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:"
                                        + "\n" + " "
                                        + "\n" + "- Display pop-up windows while running in the background"
                                        + "\n" + "- Display popup window",
                                "انصراف", "باز کردن تنظیمات");
                        customAlertDialog_xiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Util.preventTwoClick(v);
                                startActivity(intent);
                                customAlertDialog_xiaomi.dismiss();

                            }
                        });
                        customAlertDialog_xiaomi.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                customAlertDialog_xiaomi.dismiss();


                            }
                        });
                        customAlertDialog_xiaomi.show();


                    }
                } else if (customAlertDialog_xiaomi != null) {
                    customAlertDialog_xiaomi.dismiss();

                }
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    // A new dialog is built only when none is showing, so each resume shows at
                    // most one prompt.
                    if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                        customAlertDialog_notXiaomi = new CustomAlertDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                                "انصراف", "باز کردن تنظیمات");
                        customAlertDialog_notXiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                PermissionsUtil.openDrawOverlayPermissionSetting(MKeyoneActivity.this);
                                customAlertDialog_notXiaomi.dismiss();


                            }
                        });
                        customAlertDialog_notXiaomi.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                customAlertDialog_notXiaomi.dismiss();


                            }
                        });
                        customAlertDialog_notXiaomi.show();


                    }
                } else if (customAlertDialog_notXiaomi != null) {
                    customAlertDialog_notXiaomi.dismiss();

                }
            }
        }
    }


    /**
     * Shows the change-PIN layout and stretches the dialog window to the full screen width, with
     * its height fitted to the content.
     */
    private void openChangePinDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_change_pin);
        final EditText etOldPin = (EditText) dialog.findViewById(R.id.et_oldpin);
        final EditText etNewPin = (EditText) dialog.findViewById(R.id.et_newpin);
        final EditText etConfirmPin = (EditText) dialog.findViewById(R.id.et_confirmpin);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }



    /**
     * Posts requestData as the single form field requestdata. Volley sends getParams as a
     * URL-encoded body for POST requests, and both the response and any error are ignored.
     */
    public void connectLoginService(String url, String requestData) {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("requestdata", requestData);
                return params;
            }
        };
        RequestSingleton.getInstance(this).addToRequestQueue(request);
    }

    public void connectUpdaterService(String url) {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Gson gson = new Gson();
                            object = gson.fromJson(response, UpdateServiceResult.class);
                            String lastVersionStr = object.lastVersion;
                            String[] ArrLastVersion = lastVersionStr.split("\\.");
                            int currentVersion = Integer.parseInt(ArrLastVersion[ArrLastVersion.length - 1]);
                            if (currentVersion > 36) {
                                HtmlUtils.createUpdateHtml(object.tag , getApplicationContext());
                                FragmentManager fm = getSupportFragmentManager();
                                UpdateMessageFragment updateMessageFragment = UpdateMessageFragment.newInstance(object.tag, object.attribute);
                                updateMessageFragment.show(fm, "UpdateMessageFragment");
                            }
                        } catch (Exception ignored) {
                            ignored.getMessage();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        RequestSingleton.getInstance(this).addToRequestQueue(request);
    }



    /**
     * Creates an RSA key pair in AndroidKeyStore under the alias "alias", limited to signing and
     * verifying with SHA-256 or SHA-512. It then writes the pair to an in-memory stream with Java
     * serialization. An IOException is logged, and bos is closed in finally either way.
     */
    public void generateKeyPairAndSerialize() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator kpg = null;

        kpg = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        kpg.initialize(new KeyGenParameterSpec.Builder(
                "alias",
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .build());
        KeyPair kp = kpg.generateKeyPair();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        {
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(kp);
                out.flush();
                byte[] yourBytes = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }

        }
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it fall through to the
     * normal behaviour.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {

            drawerLayout.closeDrawer(navigationView, true);

        } else super.onBackPressed();

    }

}
