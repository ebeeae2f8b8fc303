/*
 * Runs the first-launch activation screen. onCreate first checks the task and the device, then
 * either forwards a user whose stored flag equals "3" to MKeyoneActivity or leaves the form up for
 * a mobile number and a national id. The Activate action runs validateForm, then the Saripaar
 * validator, then onValidationSucceeded, then onClickActivate. That last step gathers a device
 * identifier from getInfo, a Firebase token and a key store public key, formats them into an XML
 * request and posts it through connectRegisterService. A success response whose activekey passes
 * validateLicense is saved, and it goes to SMSVerifyActivity together with the request text kept
 * in activationInfo. Side paths fetch an audio help link, play hint clips and ask for overlay and
 * MIUI permissions.
 */
package ir.selviro.special.dastine.activities;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.devicecheck.DeviceChecker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.scottyab.rootbeer.RootBeer;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.selviro.special.dastine.R;
import ir.co.quaberex.dastine.AudioPlayer;
import ir.co.quaberex.dastine.MKeyoneActivity;
import ir.co.quaberex.dastine.SMSVerifyActivity;
import ir.co.quaberex.dastine.UserDataFragment;
import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.Security;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastine.views.CustomSuccessDialog;
import ir.co.quaberex.dastinemodule.util.PermissionsUtil;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.StringUtils;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;
import taldabex.RequestSingleton;

/**
 * Acts as its own Saripaar listener, so the single call to validator.validate() in validateForm
 * ends in either onValidationSucceeded or onValidationFailed on this instance.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {


    /**
     * Saripaar reads these annotations from the field itself, so an 11-character number such as
     * 09123456789 passes here; the check that it starts with "09" happens later, in
     * onValidationSucceeded.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    EditText txtMobileNo;

    /**
     * Only the length (exactly 10 characters) is checked here; the national-code checksum is left
     * to UserDataFragment.validateNationalCode after the annotations pass.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    EditText txtNationalId;
    TextView lblVersion;

    /**
     * Stays null when onRisk finishes the activity, which is why goToMainActivity and
     * goToActivateUserActivity test it before cancelling.
     */
    ProgressDialog csprogress;

    Validator validator;

    /**
     * Holds the last key returned by generatingMasterRSAKey; it is written into the publickey
     * element of the request.
     */
    PublicKey publicKey;
    /**
     * Random UUID text, created lazily in getInfo only when no sysinfo is found in the stored
     * license; it fills the GUID element and is the input hashed into the device identifier.
     */
    String uniqueID;

    /**
     * Sent both in the customercode element and in the bundle passed to SMSVerifyActivity.
     */
    private String customerCode = "YOUR_CUSTOMER_CODE";
    private String email;
    /**
     * Certificate text passed unchanged to ApduUtil.verifyLicense as the trust anchor for the
     * server's activekey.
     */
    public String activatorCert = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";
    public String LICESNE_TAG = "APP_LICENSE";
    /**
     * Used both as the SharedPreferences file name and as the key inside it; userIsActivated
     * treats the value "3" as activated.
     */
    public static String USER_ACTIVATED = "USER_ACTIVATED";
    public String SHOULD_ACTIVATE = "SHOULD_ACTIVATE";
    public static String ACTIVATION_USER_INFO = "ACTIVATION_USER_INFO";
    /**
     * Makes the MIUI permission dialog appear at most once per activity instance, even though
     * onResume runs again after each return from settings.
     */
    boolean isShowedPermissionDialog = false;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE = 1;
    ImageButton btnMkeyone, btnDastine;
    String activationURL = "https://activation.service.example/api/activation/xmlrequest";
    String activationURL2 = "https://activation.service.example/api/activation/xmsrequest?requestdata=";
    /**
     * Copy of the last formatted activation request; it is forwarded to SMSVerifyActivity under
     * the key "activationInfo".
     */
    String activationInfo;
    /**
     * Cached device identifier. Once non-null, getInfo returns it unchanged, so the first value
     * computed is the one used by both the request and the license check.
     */
    private String systemInfo;

    /**
     * Shared by onResume and checkPermission, so at most one overlay-permission dialog is on
     * screen; each caller first checks isShowing before building a new one.
     */
    CustomAlertDialog customAlertDialog_notXiaomi;

    String TAG = "PKI"; // Notification log tag

    PersianDateFormat pdformater;
    PersianDatePickerDialog picker;
    ir.hamsaa.persiandatepicker.h.a persianCalendar;
    String faBirthDate, enBirthDate;
    PersianDate pdate;

    /**
     * Set when the second hint clip starts and never cleared in this class, so m1.mpeg follows
     * m0.mpeg only once per activity instance.
     */
    boolean secondSongPlayed = false;

    /**
     * Kept as a field so that xiaomiPermission can skip building a new dialog while one is already
     * showing.
     */
    CustomSuccessDialog customAlertDialog_xiaomi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so that the delegate applies the light theme
        // to this first inflation.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        // The font interceptor is registered before setContentView, so views inflated from the
        // layout pass through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_activation);
        // When other activities are already below this one in the task, it closes itself and skips
        // all setup, which keeps a second activation screen from stacking on a running session.
        if (!isTaskRoot()) {
            finish();
            return;
        }


        //region root & emulator detections
        onRisk();
        // onRisk may already have called finish(). Returning here leaves csprogress and the form
        // listeners unset.
        if (isFinishing()) return;
        csprogress = new ProgressDialog(this);
        //endregion

        //region edittext find view id
        txtMobileNo = (EditText) findViewById(R.id.txtmobileNo);
        // A tap on a non-empty field selects the whole text so that the next typed value replaces
        // it.
        txtMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtMobileNo.getText().toString().isEmpty())
                    txtMobileNo.setSelection(0, txtMobileNo.getText().length());
            }
        });
        txtNationalId = (EditText) findViewById(R.id.txtNationalId);
        txtNationalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtNationalId.getText().toString().isEmpty())
                    txtNationalId.setSelection(0, txtNationalId.getText().length());
            }
        });
        //endregion

        //region edittext validation
        validator = new Validator(this);
        validator.setValidationListener(this);
        //endregion

        lblVersion = (TextView) findViewById(R.id.lblVersion);

        // When the user is activated, execution still continues after goToMainActivity: the date
        // picker is built, the help-link request is sent and the delayed auto-play runnable is
        // posted.
        if (userIsActivated()) {
            //region go to license check and login screen (mkeyone activity)
            goToMainActivity();
            //endregion
        } else {
            lblVersion.setText("Version: 2.8.0-36");
            // get system information
            try {
                setSystemInformation();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }


            // Notification channels exist from API 26 (O). Creating one again with the same id
            // leaves the channel as it is, so running this on every launch is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }

            // Handle possible data accompanying notification message.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    String logData = "Key: " + key + " Value: " + value;

                }
            }
            // Firebase is initialised before FirebaseMessaging is used. Any exception from either
            // call is caught so activation can continue without push support.
            try {
                FirebaseApp.initializeApp(getApplicationContext());
                FirebaseMessaging.getInstance().l("weather")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // The toast text starts as the subscribed message and switches to
                                // the failure message according to the task's result flag.
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.n()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }

                                StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            }
                        });
            } catch (Exception e) {
                e.toString();
            }
        }


        pdate = new PersianDate();
        pdformater = new PersianDateFormat();
        // Builds the Persian date picker dialog and its selection callback. The callback fills
        // faBirthDate and enBirthDate, then focuses the mobile field.
        picker = new PersianDatePickerDialog(this)
                .n("تأیید")
                .g(20)
                .m(20)
                .l("انصراف")
                .k(1300)
                .j(1390)
                .h(1360, 1, 1)
                .f(getResources().getColor(R.color.black))
                .p(2)
                .o(true)
                .i(new ir.hamsaa.persiandatepicker.f.b_2() {

                    @Override
                    public void onDateSelected(ir.hamsaa.persiandatepicker.f.a persianPickerDate) {
                        int year = persianPickerDate.i();
                        int month = persianPickerDate.e();
                        int day = persianPickerDate.g();
                        // Month and day are padded to two digits for display; for example, year
                        // 1360, month 1, day 5 gives "1360/01/05".
                        faBirthDate = year + "/" + (month < 10 ? "0" + month : month) + "/" + (day < 10 ? "0" + day : day);
                        pdate.Q(year);
                        pdate.P(add_zero(month));
                        pdate.O(add_zero(day));
                        pdformater.a(pdate);
                        enBirthDate = pdate.s() + "/" + pdate.r() + "/" + pdate.q();
                        // After a date is picked, focus moves to the mobile number and the
                        // keyboard is raised.
                        showSoftKeyboard(ActivationActivity.this, txtMobileNo);
                    }


                    public void onDismissed() {
                    }
                });
        fillForm();

        getAudioPlayerLink();

        AppCompatImageView ivHint = findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext())) {
            ivHint.setImageResource(R.drawable.volume_off);
        }

        // Main-looper handler, so the delayed click below runs on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The attached-to-window check skips the click when the activity has already
                // finished, for example after goToMainActivity. The click is only replayed when
                // the auto-play preference is on.
                if (lblVersion.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(getApplicationContext())) {
                    ivHint.performClick();
                    Util.disableView(ivHint);
                }
            }
        };
        // Runs the auto-play click 2000 ms after onCreate, then passes the hint view to
        // Util.disableView.
        mainHandler.postDelayed(myRunnable, 2000);
    }

    /**
     * Returns true only when the stored value is exactly "3". A missing value makes getString
     * return null, and equals then throws; that exception is caught and the method returns false.
     */
    public boolean userIsActivated() {
        try {
            SharedPreferences sharedPrefs = getSharedPreferences(USER_ACTIVATED, Context.MODE_PRIVATE);
            if (sharedPrefs.getString(USER_ACTIVATED, null).equals("3"))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cancels any progress dialog and finishes, so back navigation from MKeyoneActivity does not
     * return to this screen.
     */
    private void goToMainActivity() {
        startActivity(new Intent(getApplicationContext(), MKeyoneActivity.class));
        if (csprogress != null)
            csprogress.cancel();
        finish();
    }

    /**
     * Passes the server license, email, customer code, request URL and the raw request XML to
     * SMSVerifyActivity as serializable extras, then finishes this screen.
     */
    private void goToActivateUserActivity(String license, String email, String customerCode, String url) {
        Intent intent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("license", license);
        bundle.putSerializable("email", email);
        bundle.putSerializable("customerCode", customerCode);
        bundle.putSerializable("url", url);
        bundle.putSerializable("activationInfo", activationInfo);

        intent.putExtras(bundle);
        startActivity(intent);
        if (csprogress != null)
            csprogress.cancel();
        finish();
    }

    /**
     * Closes the activity with an error toast when any listed root or emulator signal is present.
     * Build.getRadioVersion() can return null; toString() then throws, and the catch block also
     * shows a toast and finishes.
     */
    private void onRisk() {
        try {
            RootBeer rootBeer = new RootBeer(getApplicationContext());
            String radioVersion = android.os.Build.getRadioVersion();
            String radioVersionInfo = "radioVersion: " + radioVersion.toString();
            boolean vbox86Test = android.os.Build.PRODUCT.contains("vbox");
            String productInfo = "Build.PRODUCT: " + android.os.Build.PRODUCT.toString();
            boolean self_builds = android.os.Build.FINGERPRINT.endsWith("test-keys");
            String fingerprintInfo = "Build.FINGERPRINT: " + android.os.Build.FINGERPRINT.toString();

            // VirtualBox
            boolean vbox86HardwareTest = Build.HARDWARE.toLowerCase().contains("intel")
                    || Build.HARDWARE.toLowerCase().contains("vbox");
            String hardwareInfo = "Build.HARDWARE: " + android.os.Build.HARDWARE.toString();

            // genymotion emulator
            boolean genyMotionTest = android.os.Build.MANUFACTURER.equals("Genymotion");
            String manufacturerInfo = "Build.MANUFACTURER: " + android.os.Build.MANUFACTURER.toString();

            if (rootBeer.n()
                    || DeviceChecker.isUnsafeDevice(this)
                    || radioVersion.isEmpty()
                    || radioVersion.equals("1.0.0.0")
                    || (vbox86HardwareTest)
                    || (self_builds && genyMotionTest)
                    || (vbox86Test)
                    || ((Security.isDeviceRooted()))
            ) {
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            finish();
        }
    }

    /**
     * Stores the result of getInfo in systemInfo. Because getInfo returns a cached non-null value,
     * calling this again does not change the identifier.
     */
    private void setSystemInformation() throws NoSuchAlgorithmException {
        //get installation info
        systemInfo = getInfo();
    }

    /**
     * Fallback reached from the notification-warning dialog. It repeats the request built in
     * onClickActivate but without a token, and it relies on systemInfo having been set there
     * before the dialog appeared.
     */
    private void activeUserWithoutNotification() {


        // Key generation or lookup may fail and return null. The request is only sent once a key
        // exists.
        publicKey = generatingMasterRSAKey();

        if (publicKey == null) {
            csprogress.cancel();
            StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }

        // build the activation request
        String requestData = String.format(
                "<request>\n" +
                        "\t<application>8</application>\n" +
                        "\t<action>activation</action>\n" +
                        "\t<customercode>%s</customercode>\n" +
                        "\t<body>\n" +
                        "\t\t<email></email>\n" +
                        "\t\t<sysinfo>%s</sysinfo>\n" +
                        "\t\t<googletoken>%s</googletoken>\n" +
                        "\t\t<GUID>%s</GUID>\n" +
                        "\t\t<publickey>%s</publickey>\n" +
                        "\t\t<nationalid>%s</nationalid>\n" +
                        "\t\t<tel>%s</tel>\n" +
                        "\t\t<birthdate></birthdate>\n" +
                        "\t\t<otprequired>True</otprequired>\n" +
                        "\t</body>\n" +
                        "</request>",
                customerCode,
                systemInfo,
                null,
                uniqueID,
                convertPublicToString(publicKey),
                txtNationalId.getText().toString(),
                txtMobileNo.getText().toString());


        // The googletoken argument above is null, so String.format writes the text "null" into
        // that element. activationInfo keeps this exact XML for SMSVerifyActivity.
        activationInfo = requestData;
        if (systemInfo != null && !systemInfo.isEmpty()) {
            connectRegisterService(activationURL, requestData);
        } else {
            csprogress.cancel();
            StyleableToast.makeText(this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Encodes the key's standard encoded bytes with ApduUtil.encodeToString; the result is the
     * text placed in the publickey element.
     */
    public static String convertPublicToString(PublicKey publicKey1) {
        return prirobex.ApduUtil.encodeToString(publicKey1.getEncoded());
    }

    /**
     * Disables the view for 500 ms, so a double tap on a dialog button fires its listener only
     * once.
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

    private void fillForm() {
        userIsActivated();
    }

    /**
     * Checks three sources in order: the cached field, then the sysinfo element of a previously
     * saved license, then a hash of uniqueID. For the hash, uniqueID is created if empty, encoded
     * as UTF-16LE, hashed with ApduUtil.hash over its full length and encoded with
     * ApduUtil.encodeToString.
     */
    private String getInfo() throws NoSuchAlgorithmException {
        if (systemInfo == null) {

            //check the stored license
            String activationContext = SharedPrefrencesFunctions.restoreLicense(this);
            // substringBetween returns null when no license is stored or the tags are absent, so
            // the field stays null and the hash path runs.
            systemInfo = StringUtils.substringBetween(activationContext, "<sysinfo>", "</sysinfo>");

            if (systemInfo != null)
                return systemInfo;

            // A new UUID is made only here and is not written to storage in this class.
            if (uniqueID == null || uniqueID.equals("")) {
                uniqueID = UUID.randomUUID().toString();
            }

            // The hashed value is returned without being stored in the field; setSystemInformation
            // is the step that stores it.
            String deviceId = prirobex.ApduUtil.encodeToString(prirobex.ApduUtil.hash(uniqueID.getBytes(StandardCharsets.UTF_16LE), 0, uniqueID.getBytes(StandardCharsets.UTF_16LE).length));

            return deviceId;
        } else
            return systemInfo;
    }

    /**
     * Checks the server activekey against the device identifier and activatorCert; an empty
     * identifier fails the check without calling the verifier.
     */
    private boolean validateLicense(String licenseStr)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {

        // Uses the cached identifier, so the license is checked against the same value that was
        // sent in the request.
        String systemInfo = getInfo();
        if (systemInfo.equals(""))
            return false;
        return prirobex.ApduUtil.verifyLicense(licenseStr, systemInfo, activatorCert);
    }

    //region permission
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone-state request code is handled; the result is checked but neither branch
        // takes any action.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
        }
    }

    //endregion

    @Override
    public void onValidationSucceeded() {
        // Digits are converted and written back before any check, so the national-code check, the
        // "09" prefix test and the request all see the converted text.
        txtMobileNo.setText(Util.changeNumberToEnglish(txtMobileNo.getText().toString()));
        txtNationalId.setText(Util.changeNumberToEnglish(txtNationalId.getText().toString()));
        // The checks run in order and the first failure stops the flow. For example, a valid
        // national code with "9123456789" fails only the "09" test, and onClickActivate is not
        // called.
        if (!UserDataFragment.validateNationalCode(txtNationalId.getText().toString())) {
            txtNationalId.setError("فیلد کد ملی نامعتبر است!");
        } else if (!txtMobileNo.getText().toString().startsWith("09")) {
            txtMobileNo.setError("فیلد تلفن همراه نا معتبر است!");
        } else {
            // Reached only when the annotations, the national-code check and the "09" prefix check
            // have all passed.
            onClickActivate();
        }
    }

    //region on form validation failed
    /**
     * on form validation failed
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // Each error goes on its EditText when the error's view is one; otherwise it is shown as a
        // toast.
        for (ValidationError error : errors) {
            // Get the view and the message for the error
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(this, message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }
    }
    //endregion

    public void validateForm(View v) {
        // Connectivity is checked before validation, so an offline user gets a toast and the
        // validator callbacks never run.
        if (!isConnected()) {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            validator.validate();
        }
    }

    /**
     * Runs only after onValidationSucceeded. It stops early when checkPermission has opened the
     * overlay dialog. Any exception from identifier, token or key steps cancels the progress
     * dialog and shows a generic toast.
     */
    public void onClickActivate() {
        try {
            // On Android 10 and above this returns false when it has just opened the
            // overlay-permission dialog.
            if (!checkPermission()) {
                return;
            }

            csprogress.setMessage("در حال فعالسازی ...");
            csprogress.show();

            // Must run before the request is formatted, because systemInfo fills the sysinfo
            // element and is later matched by validateLicense.
            setSystemInformation();

            // When no token is returned, the flow moves to showNotificationWarning, whose confirm
            // button continues through activeUserWithoutNotification.
            String googleToken = FirebaseInstanceId.getInstance().n();
            if (googleToken == null || googleToken == "") {
                csprogress.cancel();
                StyleableToast.makeText(this, "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                showNotificationWarning();
                return;
            } else {
                StyleableToast.makeText(this, "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
            }

            // Reuses the RSA_MASTER key if it already exists, so repeated attempts send the same
            // public key.
            publicKey = generatingMasterRSAKey();

            if (publicKey == null) {
                csprogress.cancel();
                StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }

            // build the activation request
            String requestData = String.format(
                    "<request>\n" +
                            "\t<application>8</application>\n" +
                            "\t<action>activation</action>\n" +
                            "\t<customercode>%s</customercode>\n" +
                            "\t<body>\n" +
                            "\t\t<email></email>\n" +
                            "\t\t<sysinfo>%s</sysinfo>\n" +
                            "\t\t<googletoken>%s</googletoken>\n" +
                            "\t\t<GUID>%s</GUID>\n" +
                            "\t\t<publickey>%s</publickey>\n" +
                            "\t\t<nationalid>%s</nationalid>\n" +
                            "\t\t<tel>%s</tel>\n" +
                            "\t\t<birthdate></birthdate>\n" +
                            "\t\t<otprequired>True</otprequired>\n" +
                            "\t</body>\n" +
                            "</request>",
                    customerCode,
                    systemInfo,
                    googleToken,
                    uniqueID,
                    convertPublicToString(publicKey),
                    txtNationalId.getText().toString(),
                    txtMobileNo.getText().toString());


            // Stored before posting so that the success handler can forward the exact request
            // text.
            activationInfo = requestData;
            // An empty identifier blocks the request and shows the permissions toast instead.
            if (systemInfo != null && !systemInfo.isEmpty()) {
                connectRegisterService(activationURL, requestData);
            } else {
                csprogress.cancel();
                StyleableToast.makeText(this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

        } catch (Exception e) {
            // The progress dialog is cancelled on every failure path, so the screen does not stay
            // blocked.
            csprogress.cancel();
            StyleableToast.makeText(this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Posts inputData as the form field "requestdata" through the RequestSingleton queue and
     * handles the reply on the main thread.
     */
    public void connectRegisterService(String url, final String inputData) {
        // The progress dialog is cancelled as soon as any reply arrives, before parsing.
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String licen = "";
                csprogress.cancel();

                try {
                    // The marker includes backslash-escaped quotes, so it matches a reply whose
                    // quotes arrive escaped, such as <code id=\"0\">success</code>.
                    final String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");

                    if (code != null && code.equals("success")) {
                        // activekey is checked against the device. license is the value forwarded
                        // to SMSVerifyActivity.
                        String serverLic = StringUtils.substringBetween(response, "<activekey>", "</activekey>");
                        licen = StringUtils.substringBetween(response, "<license>", "</license>");

                        // A missing activekey gives null; if verifyLicense throws on that input,
                        // the outer catch shows the generic license-check error.
                        boolean validationResult = validateLicense(serverLic);
                        if (validationResult) {
                            // The whole reply is saved. getInfo later reads its sysinfo element,
                            // if one is present, as the device identifier.
                            SharedPrefrencesFunctions.saveLicense(response, ActivationActivity.this);
                            StyleableToast.makeText(ActivationActivity.this, "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            goToActivateUserActivity(licen, "", customerCode, url);
                        } else {
                            StyleableToast.makeText(ActivationActivity.this, "کد مشتری نامعتبر است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }

                    } else {
                        // Builds the error text from the raw code element. For example,
                        // id=\"12\">Invalid customer becomes id=12 Invalid customer after the
                        // backslashes and quotes are removed and > becomes a space. A reply with
                        // no "<code " gives null and ends in the catch below.
                        String message = StringUtils.substringBetween(response, "<code ", "</code>");
                        // The regex \\ matches one literal backslash, so every backslash is
                        // removed.
                        message = message.replaceAll("\\\\", "");
                        message = message.replaceAll("\"", "");
                        message = message.replaceAll(">", " ");
                        StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        CustomErrorDialog customErrorDialog = new CustomErrorDialog(ActivationActivity.this, "پایان فرایند", message, "متوجه شدم");
                        customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                customErrorDialog.dismiss();
                            }
                        });
                        customErrorDialog.show();
                        // Ends the handler after the dialog is shown; the user stays on the form
                        // and can retry.
                        return;
                    }
                } catch (Exception ex) {
                    // Covers parsing and verification exceptions on replies that did arrive.
                    StyleableToast.makeText(ActivationActivity.this,
                            "خطا در فرایند بررسی مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures come here. The Volley error message is appended to the
                // toast and may be null.
                csprogress.cancel();
                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }) {

            // Volley sends these parameters form-encoded in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", inputData);
                return params;
            }
        };
        // The request is queued and runs asynchronously; this method returns before any reply.
        taldabex.RequestSingleton.getInstance(this).addToRequestQueue(sr);

    }

    /**
     * Looks up RSA_MASTER in AndroidKeyStore and returns its public key. If the alias is missing,
     * it generates a new pair. If the alias exists but is not a private-key entry, or any
     * exception occurs, it returns null. Every exit restores the default locale.
     */
    public PublicKey generatingMasterRSAKey() {

        // Saved first so that every return path can restore the user's locale.
        final Locale defaultLocale = Locale.getDefault();
        KeyPairGenerator kpg = null;
        try {
            // The process-wide locale is English for all key store calls below.
            setLocale(Locale.ENGLISH);
            // Passing null to load works for AndroidKeyStore, which needs no password or stream.
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            java.util.Enumeration<String> aliass = ks.aliases();
            // Stays 0 when the alias is absent, which is the only case that leads to generating a
            // new key.
            int flag = 0; // 1 when RSA_MASTER exists but holds no private key entry
            for (; aliass.hasMoreElements(); ) {
                String alias = aliass.nextElement();
                // Walks through every alias but acts only on RSA_MASTER.
                if (alias.equals("RSA_MASTER")) {
                    KeyStore.Entry entry = ks.getEntry("RSA_MASTER", null);
                    // A non-private-key entry under this alias is not replaced, so the method
                    // returns null on every call until that entry is removed.
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        flag = 1;
                        continue;
                        // "Not an instance of a PrivateKeyEntry"
                    }
                    // The public key is taken from the entry's certificate, because a private-key
                    // entry carries the certificate rather than the public key itself.
                    PrivateKey privKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                    setLocale(defaultLocale);
                    return new KeyPair(publicKey, privKey).getPublic();
                }
            }
            // Reached only when RSA_MASTER is absent; a later call finds the new alias in the loop
            // above.
            if (flag == 0) {

                // Generating through the "AndroidKeyStore" provider stores the pair under the
                // alias given in the spec.
                kpg = KeyPairGenerator.getInstance("RSA",
                        "AndroidKeyStore");

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                // The self-signed certificate is valid from now until one year later.
                end.add(Calendar.YEAR, 1);
                // Uses a 1024-bit RSA key, subject CN=RSA_MASTER and serial number 1337.
                kpg.initialize(new KeyPairGeneratorSpec.Builder(getApplicationContext())
                        .setAlias("RSA_MASTER")
                        .setKeySize(1024)
                        .setSubject(new X500Principal("CN=RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());

                // The private key stays in the key store; only the public half is returned.
                KeyPair k = kpg.generateKeyPair();
                setLocale(defaultLocale);
                return k.getPublic();
            } else {
                // The alias exists without a usable private key, so callers show the key-error
                // toast.
                setLocale(defaultLocale);
                return null;
            }
        } catch (Exception e) {
            // Any key store or generator exception still restores the locale before returning
            // null.
            setLocale(defaultLocale);
            e.toString();
            return null;
        }
    }

    /**
     * Updates both the JVM default locale and the application resources configuration, so
     * locale-dependent formatting and resource lookups follow the same locale.
     */
    private void setLocale(Locale l) {
        Locale.setDefault(l);
        Context context = getApplicationContext();
        Resources resources = context.getResources();

        Configuration config = resources.getConfiguration();
        // Changes the shared Configuration object in place, then applies it through
        // updateConfiguration.
        config.locale = l;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Show notification warning dialog
     */
    private void showNotificationWarning() {
        // Shown when no Firebase token was obtained. Confirming continues activation without a
        // token rather than stopping it.
        final CustomErrorDialog customErrorDialog = new CustomErrorDialog(ActivationActivity.this,
                "توجه",
                getResources().getString(R.string.google_token_error),
                "متوجه شدم");
        customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                // Runs the token-less activation before dismissing the dialog.
                activeUserWithoutNotification();
                customErrorDialog.dismiss();
            }
        });
        customErrorDialog.show();
    }

    /**
     * On each resume it may show the MIUI dialog once per instance, then the overlay dialog on
     * Android 10 and above. Returning from the settings screen therefore checks again and closes
     * the dialog once the permission is granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isShowedPermissionDialog) {
            isShowedPermissionDialog = true;
            xiaomiPermission();
        }

        // open alert dialog to allow "run in background"
        if (PermissionsUtil.isAndroid10OrAbove()) {
            // The dialog appears only when both PermissionsUtil's check and
            // Settings.canDrawOverlays report no permission.
            if (!PermissionsUtil.checkDrawOverlayPermission(ActivationActivity.this)) {
                if (!Settings.canDrawOverlays(this)) {
                    // A dialog already on screen is left as is, so repeated resumes do not stack
                    // copies.
                    if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                        customAlertDialog_notXiaomi = new CustomAlertDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                                "انصراف", "باز کردن تنظیمات");

                        customAlertDialog_notXiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                PermissionsUtil.openDrawOverlayPermissionSetting(ActivationActivity.this);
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

                } else {
                    // Permission is now granted, so a dialog left open from before is closed.
                    if (customAlertDialog_notXiaomi != null)
                        customAlertDialog_notXiaomi.dismiss();
                }
            }
        }
    }

    /**
     * Shows, once per instance, a dialog whose button opens the MIUI permission editor for this
     * package. It acts only when the manufacturer, lower-cased with Locale.ROOT, equals "xiaomi"
     * and the API level is M or higher. Exceptions while building or showing the dialog are
     * swallowed.
     */
    private void xiaomiPermission() {
        final String MIUI_STRING_ID_CONNECT_APP = "miui.intent.action.APP_PERM_EDITOR";
        try {
            // only for Xiaomi devices
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The intent is built only when no dialog is showing.
                    if (customAlertDialog_xiaomi == null || !customAlertDialog_xiaomi.isShowing()) {
                        final Intent i = new Intent(MIUI_STRING_ID_CONNECT_APP);
                        i.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        // extra_pkgname tells the MIUI editor which package's permissions to open.
                        i.putExtra("extra_pkgname", getPackageName());
                        customAlertDialog_xiaomi = new CustomSuccessDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" +
                                        "\n" + " " + "\n" +
                                        "- Display pop-up windows while running in the background" + "\n" +
                                        "- Display popup window",
                                "باز کردن تنظیمات");
                        customAlertDialog_xiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                startActivity(i);
                                customAlertDialog_xiaomi.dismiss();
                            }
                        });
                        customAlertDialog_xiaomi.show();
                    }
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Posts a help-link request and, on a success code, stores the link element through
     * PrefrencesHelper.setAudioLink. Network errors and parse failures leave the stored link
     * unchanged.
     */
    public void connectManualService(String url, final String inputData) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Uses the same escaped success marker as connectRegisterService.
                    final String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");

                    if (code != null && code.equals("success")) {
                        String link = StringUtils.substringBetween(response, "<link>", "</link>");

                        // A success reply without a link element passes null to setAudioLink.
                        PrefrencesHelper.setAudioLink(getApplicationContext(), link);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", inputData);
                return params;
            }
        };

        taldabex.RequestSingleton.getInstance(this).addToRequestQueue(sr);
    }

    /**
     * Sends the help-link request asynchronously; the result only reaches preferences, not the
     * screen.
     */
    public void getAudioPlayerLink() {
        try {
            // The format string has no placeholders, so String.format returns the text unchanged.
            String manualRequestData = String.format("<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>");
            // Uses the same endpoint as activationURL.
            connectManualService("https://activation.service.example/api/activation/xmlrequest", manualRequestData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an int, so any leading zero is lost. The char '0' plus "5" gives the string "05",
     * which parseInt turns back into 5, so inputs 0 to 9 come back unchanged. A negative input
     * such as -3 gives "0-3", and parseInt throws NumberFormatException.
     */
    public int add_zero(int number) {
        int number_add;
        if (number < 10) {
            // '0' + String concatenates as text because one operand is a String.
            number_add = Integer.parseInt('0' + Integer.toString(number));
        } else {
            number_add = number;
        }
        return (number_add);
    }

    /**
     * Focus is requested at once, but the keyboard is shown 200 ms later, once focus has settled.
     */
    public static void showSoftKeyboard(final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            // The posted runnable uses the given context, so the caller's context must still be
            // valid after the delay.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, 0);
                }
            }, 200);
        } catch (NullPointerException ex) {
            ex.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when an active network exists and is both available and connected. No
     * active network, or any exception, gives false.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, and the check
            // below handles that case.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()
                    && netInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Used as a gate by onClickActivate. It returns false only when it has just opened the overlay
     * dialog. In every other case, including a dialog already on screen, it returns true.
     */
    public boolean checkPermission() {
        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (!PermissionsUtil.checkDrawOverlayPermission(ActivationActivity.this)) {
                if (!Settings.canDrawOverlays(this)) {
                    // The dialog field is shared with onResume, so only one copy is created.
                    if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                        customAlertDialog_notXiaomi = new CustomAlertDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                                "انصراف", "باز کردن تنظیمات");

                        customAlertDialog_notXiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                PermissionsUtil.openDrawOverlayPermissionSetting(ActivationActivity.this);
                                customAlertDialog_notXiaomi.dismiss();
                            }
                        });
                        customAlertDialog_notXiaomi.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                customAlertDialog_notXiaomi.dismiss();
                            }
                        });

                        customAlertDialog_notXiaomi.show();
                        return false;
                    }
                } else {
                    if (customAlertDialog_notXiaomi != null)
                        customAlertDialog_notXiaomi.dismiss();
                }
            }
        }
        // Reached below Android 10, when either permission check passes, or when the dialog was
        // already showing.
        return true;
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the given activity.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view, a new unattached View gives a null window token to
        // hideSoftInputFromWindow.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Releases the shared AudioPlayer when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.releasePlayer();
    }

    /**
     * Releasing on pause stops any hint audio when the screen leaves the foreground, so the player
     * is rebuilt on the next play.
     */
    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }

    /**
     * Toggles the hint audio and saves the choice in the auto-play preference. Stopping sets it
     * false; it is set true only after m0.mpeg finishes and the follow-up clip starts. The icon
     * switches between volume_high and volume_off.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView iv = (AppCompatImageView) view;
        // Uses the player's current state, so the same view both starts and stops playback.
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            iv.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            // Playback starts in the prepared callback because the player cannot start before
            // preparation finishes.
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m0.mpeg", new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AudioPlayer.getMediaPlayerInstance().start();
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the second clip has been started once, later completions, including
                    // the end of m1.mpeg itself, do nothing.
                    if (secondSongPlayed)
                        return;

                    // Set before the next clip starts, so its own completion event cannot queue it
                    // again.
                    secondSongPlayed = true;
                    AudioPlayer.stopLocally();
                    // Stops the finished player before preparing the second clip.
                    AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m1.mpeg",
                            new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    AudioPlayer.getMediaPlayerInstance().start();
                                }
                            });
                    // Auto-play is saved as true here, so the delayed click in onCreate replays
                    // the hint on the next launch.
                    PrefrencesHelper.setAutoPlay(getApplicationContext(), true);

                }
            });
            iv.setImageResource(R.drawable.volume_high);
        }

    }
}
