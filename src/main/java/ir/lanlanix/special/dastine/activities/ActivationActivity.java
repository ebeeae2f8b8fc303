/*
 * Runs the activation screen, which registers this device for a signed license before the user
 * moves on to SMS verification. onCreate closes the screen if this instance is not the task root
 * or the device fails the combined root, emulator and environment checks. If the stored activation
 * flag is set, it jumps to MKeyoneActivity; otherwise it prepares validation, notifications, the
 * date picker, the help-link request and a delayed audio hint. A tap on validate checks the
 * network, then the Saripaar validator, then the national id and mobile rules, then
 * startActivation. startActivation combines the cached sysInfo, an AndroidKeyStore RSA public key
 * and the form fields into an XML request sent with Volley; a success response whose active key
 * verifies against certificatePem is saved, and SMSVerifyActivity is opened.
 */
package ir.lanlanix.special.dastine.activities;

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
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.selviro.special.dastine.R;
import ir.co.quaberex.dastine.MKeyoneActivity;
import ir.co.quaberex.dastine.SMSVerifyActivity;
import ir.co.quaberex.dastine.util.HashUtils;
import ir.co.quaberex.dastine.util.HintPreferences;
import ir.co.quaberex.dastine.util.DeviceCheck;
import ir.co.quaberex.dastine.util.StorageUtils;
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
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import volley.Response;
import volley.VolleyError;

import tasks.CompletedTask;
import tasks.CompletionListener;

import environment.EnvironmentChecker;

import startup.FirebaseStarter;

import rootcheck.RootChecker;

import viewpump.ViewPumpUtil;

import helpers.HintPlayer;
import helpers.NationalIdValidator;

import overlay.OverlayPermissionHelper;

import datepicker.DatePickListener;
import datepicker.PickedDate;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;
import dialogs.InfoDialog;

import textutil.StringUtils;

import date.DateModel;
import date.DateHelper;

import taldabex.RequestSingleton;

import prirobex.CryptoUtil;

public class ActivationActivity extends AppCompatActivity
        implements Validator.ValidationListener {

    /**
     * Serves as both the SharedPreferences file name and the key inside it; isActivated reads the
     * value stored under this key.
     */
    public static String USER_ACTIVATED_KEY = "USER_ACTIVATED";
    /**
     * Holds the RSA public key that getOrCreatePublicKey returned for the current attempt; its
     * Base64 encoding goes into the publickey element of the request XML.
     */
    PublicKey publicKey;

    TextView versionLabel;
    /**
     * Created in onCreate only after the device check passes, so the request paths assume it
     * exists; both Volley callbacks cancel it before doing anything else.
     */
    ProgressDialog progressDialog;
    /**
     * Saripaar reads these annotations when validator.validate() runs: the field must be non-empty
     * and exactly 10 characters long, and failures are routed to onValidationFailed.
     */
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText nationalIdField;
    /**
     * Exactly 11 characters are required here; the rule that the number begins with 09 is checked
     * later, in onValidationSucceeded, after normalization.
     */
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText mobileField;
    Validator validator;
    DateModel dateModel;
    /**
     * Keeps the last request XML built by requestActivation or startActivation; openSmsVerify
     * forwards it to the next screen under the extra key activationInfo.
     */
    String activationRequestXml;
    DateHelper pickerHelper;
    /**
     * Filled by the date picker listener with zero-padded parts, for example 1365/03/07.
     */
    String birthDate;
    String persianDate;
    /**
     * Created lazily by getSysInfo as a random UUID string when it is null or empty, and sent as
     * the GUID element of the request.
     */
    String deviceGuid;
    ConfirmDialog overlayPermissionDialog;
    /**
     * Cache for getSysInfo; null means not computed yet, and loadSysInfo stores the computed value
     * here.
     */
    private String sysInfo;
    /**
     * Base64 certificate text that verifyActiveKey passes to CryptoUtil.verifySignature to check
     * the active key returned by the server.
     */
    public String certificatePem = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";
    /**
     * Makes onResume offer the manufacturer permission dialog only on the first resume of this
     * activity instance.
     */
    boolean miuiPermissionShown = false;
    String providerName = "PKI";
    /**
     * Stays true once the first hint clip has completed, so the completion listener in
     * playOrStopHint chains the second clip only once per activity instance.
     */
    boolean hintPlayed = false;
    /**
     * Kept as a field so requestMiuiPermission can see whether a dialog is already showing and
     * avoid stacking a second one.
     */
    InfoDialog miuiPermissionDialog = null;

    /**
     * Opens the key screen, cancels any progress dialog and finishes, so the back button does not
     * return to activation.
     */
    private void navigateToKeyone() {
        Intent keyoneIntent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(keyoneIntent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Used as the prepared listener for the first hint clip; it ignores the MediaPlayer it
     * receives and starts the shared HintPlayer instance.
     */
    private static void startHintPlayback(MediaPlayer m) {
        HintPlayer.getPlayer().start();
    }

    /**
     * Changes both the JVM default locale and the application resources configuration;
     * getOrCreatePublicKey switches to English around keystore work and then restores the earlier
     * locale.
     */
    private void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Rejects the device when any single signal fires, showing an error toast and calling finish;
     * onCreate then tests isFinishing and stops.
     */
    private void verifyDeviceSafety() {
        try {
            final EnvironmentChecker checker = new EnvironmentChecker(getApplicationContext());
            // make sure the radio version is correct
            String radioVersion = Build.getRadioVersion();
            // make sure the build or product it not a simulator
            String product = Build.PRODUCT;
            // A product string containing vbox counts as a simulator on its own.
            boolean isSimulator = product.contains("vbox");
            // make sure the fingerprint is genuine
            String fingerprint = Build.FINGERPRINT;
            // A test-keys fingerprint does not reject the device by itself; it counts only
            // together with the manufacturer match below.
            boolean nonGenuine = fingerprint.endsWith("test-keys");
            // in some cases the hardware will give away its origin
            String hardware = Build.HARDWARE;
            // The hardware name is lowercased first, so for example a value of Intel_x86 matches
            // on intel.
            boolean isEmulator = hardware.toLowerCase().contains("intel") || hardware.toLowerCase().contains("vbox");
            // might not have this one, but in some cases, this will tell
            String manufacturer = Build.MANUFACTURER;
            boolean isGenymotion = manufacturer.equals("Genymotion");
            if (checker.isCompromised() ||
                    RootChecker.isRooted(this) ||
                    radioVersion == null ||
                    radioVersion.isEmpty() ||
                    radioVersion.equals("1.0.0.0") ||
                    isEmulator || (nonGenuine && isGenymotion)
                    || isSimulator || DeviceCheck.isEmulator()) {
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                finish();
            }
        } catch (Exception e) {
            // Any exception during the checks, such as a null Build field, is treated the same as
            // a failed check, and the activity finishes.
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            finish();
        }
    }

    /**
     * After this call the field is non-null whenever getSysInfo produced a value, because a hash
     * generated inside getSysInfo is cached only here.
     */
    private void loadSysInfo() throws NoSuchAlgorithmException {
        sysInfo = getSysInfo();
    }

    /**
     * The dialog's button retries through requestActivation, which sends the request without a
     * token; the token element then holds the text null.
     */
    private void showGoogleTokenError() {
        final MessageDialog messageDialog = new MessageDialog(this, "توجه", getResources().getString(R.string.google_token_error), "متوجه شدم");
        messageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preventTwoClick(view);
                // preventTwoClick runs first, so a quick double tap cannot queue a second
                // activation request.
                requestActivation();
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * Requests focus right away but shows the soft keyboard 200 ms later from the view's message
     * queue; any exception is only printed.
     */
    public static void showKeyboardFor(final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, 0);
                }
            }, 200);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false for an empty sysInfo; otherwise it hands the active key, sysInfo and
     * certificate text to CryptoUtil.verifySignature. A null sysInfo throws here, and the caller's
     * catch then shows a generic error toast.
     */
    private boolean verifyActiveKey(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String sysInfo = getSysInfo();
        if (sysInfo.equals(""))
            return false;
        return CryptoUtil.verifySignature(activeKey, sysInfo, certificatePem);
    }

    /**
     * Runs only when the manufacturer string matches and the API level is at least 23; it builds
     * an explicit intent for that vendor's permission editor, with the package name as an extra,
     * and launches it only from the dialog button.
     */
    private void requestMiuiPermission() {
        try {
            if ("xiaomi".equals(android.os.Build.MANUFACTURER.toLowerCase(Locale.ROOT)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A new dialog is created only if none exists or the previous one has been
                // dismissed.
                if (miuiPermissionDialog == null || !miuiPermissionDialog.isShowing()) {
                    final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    miuiPermissionDialog = new InfoDialog(
                            ActivationActivity.this,
                            "درخواست اجازه دسترسی",
                            "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" + "\n" + " " + "\n" +
                                    "- Display pop-up windows while running in the background" + "\n" +
                                    "- Display popup window",
                            "باز کردن تنظیمات");

                    miuiPermissionDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashUtils.onViewClicked(view);
                            startActivity(intent);
                            miuiPermissionDialog.dismiss();
                        }
                    });
                    miuiPermissionDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the license type, email, customer code, request URL and last request XML as
     * Serializable extras, then finishes so that activation is not left on the back stack.
     */
    private void openSmsVerify(String licenseType, String email, String customerCode, String url) {
        Intent intent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("license", licenseType);
        b.putSerializable("email", email);
        b.putSerializable("customerCode", customerCode);
        b.putSerializable("url", url);
        b.putSerializable("activationInfo", activationRequestXml);

        intent.putExtras(b);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Fallback path used when no push token could be obtained: it builds the same request as
     * startActivation but with a null googletoken, and it cancels the progress dialog on every
     * failure exit.
     */
    private void requestActivation() {
        publicKey = getOrCreatePublicKey();
        if (publicKey == null) {
            progressDialog.cancel();
            StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }
        // The XML is put together by string concatenation; only the national id and phone values
        // are HTML-encoded, and sysInfo, the GUID and the key are inserted exactly as they are.
        String activationData = new StringBuilder()
                .append("<request>\n")
                .append("\t<application>8</application>\n")
                .append("\t<action>activation</action>\n")
                .append("\t<customercode>10320894878</customercode>\n")
                .append("\t<body>\n")
                .append("\t\t<email></email>\n")
                .append("\t\t<sysinfo>" + sysInfo + "</sysinfo>\n")
                .append("\t\t<googletoken>" + null + "</googletoken>\n")
                .append("\t\t<GUID>" + deviceGuid + "</GUID>\n")
                .append("\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n")
                .append("\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdField.getText().toString()) + "</nationalid>\n")
                .append("\t\t<tel>" + TextUtils.htmlEncode(mobileField.getText().toString()) + "</tel>\n")
                .append("\t\t<birthdate></birthdate>\n")
                .append("\t\t<otprequired>True</otprequired>\n")
                .append("\t</body>\n")
                .append("</request>")
                .toString();

        // Stored before the sysInfo check, so a request that is never sent still replaces the
        // previous XML.
        activationRequestXml = activationData;

        // An empty or missing sysInfo stops the request and asks the user to grant the requested
        // permissions instead.
        if (sysInfo == null || sysInfo.isEmpty()
        ) {
            progressDialog.cancel();
            StyleableToast.makeText(this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else
            sendActivationRequest("https://activation.example/api/activation/xmlrequest", activationData);
    }

    /**
     * Resolves sysInfo in order: the cached field, then the sysinfo element of the saved license
     * response, then a fresh value. The fresh value is the Base64 of CryptoUtil.hash over the
     * GUID's UTF-16LE bytes; a 36-character UUID gives 72 bytes, hashed from offset 0 to 72.
     */
    private String getSysInfo() throws NoSuchAlgorithmException {
        String sysInfo = this.sysInfo;
        if (sysInfo == null) {
            String licenseResponse = StorageUtils.loadSavedResponse(this);
            sysInfo = StringUtils.extractBetween(licenseResponse, "<sysinfo>", "</sysinfo>");
            // Caches the value read from the saved response, which may be null; a generated value
            // is not cached here and is returned directly instead.
            this.sysInfo = sysInfo;
            if (sysInfo != null) return sysInfo;
            if (deviceGuid == null || deviceGuid.equals(""))
                deviceGuid = UUID.randomUUID().toString();
            sysInfo = CryptoUtil.encodeBase64(CryptoUtil.hash(deviceGuid.getBytes(StandardCharsets.UTF_16LE), 0, deviceGuid.getBytes(StandardCharsets.UTF_16LE).length));
        }
        return sysInfo;
    }

    /**
     * Base64 of the key's standard encoded form, which for an RSA key from the Java security API
     * is the X.509 SubjectPublicKeyInfo bytes.
     */
    public static String encodePublicKey(PublicKey publicKey) {
        return CryptoUtil.encodeBase64(publicKey.getEncoded());
    }

    private void checkActivationState() {
        isActivated();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Light mode is set before super.onCreate so the activity is created with that mode
        // already in force.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        // Installs the font interceptor before setContentView inflates the layout, with the given
        // asset path as the default font.
        ViewPumpUtil.init(ViewPumpUtil.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_activation);
        // A second launch that lands on top of an existing task closes this instance at once and
        // leaves the existing screen in place.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // finish() only schedules closing, so the return stops onCreate when the device is
        // rejected.
        verifyDeviceSafety();
        if (isFinishing()) return;
        progressDialog = new ProgressDialog(this);
        mobileField = (EditText) findViewById(R.id.txtmobileNo);
        // Tapping a non-empty field selects all of its text, so typing replaces the old value
        // instead of adding to it.
        mobileField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mobileField.getText().toString().isEmpty())
                    mobileField.setSelection(0, mobileField.getText().length());
            }
        });

        nationalIdField = (EditText) findViewById(R.id.txtNationalId);
        nationalIdField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nationalIdField.getText().toString().isEmpty())
                    nationalIdField.setSelection(0, nationalIdField.getText().length());
            }
        });
        // The validator scans this activity's annotated fields and reports results to this
        // activity as the listener.
        validator = new Validator(this);
        validator.setValidationListener(this);
        versionLabel = (TextView) findViewById(R.id.lblVersion);

        // An activated user goes straight to the key screen; the date picker, help-link request
        // and hint setup that follow still run in both cases.
        if (isActivated()) {
            navigateToKeyone();
        } else {

            versionLabel.setText("Version: 2.10.2-47");

            try {

                // Fills sysInfo early so later requests can use it; a NoSuchAlgorithmException is
                // printed and sysInfo may stay null.
                loadSysInfo();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Notification channels exist only from API 26 on; creating a channel with an id that
            // already exists does not add a duplicate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }

            // Data accompanying a tapped notification message arrives in the intent extras.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                }
            }
            try {


                // Firebase is initialized before FirebaseMessaging.getInstance is used; the
                // completion callback toasts either the subscribed or the failed message, and any
                // exception thrown during setup is dropped.
                FirebaseStarter.initialize(getApplicationContext());
                FirebaseMessaging.getInstance().subscribeToTopic("weather")
                        .addOnCompleteListener(new CompletionListener<Void>() {
                            @Override
                            public void onComplete(CompletedTask<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }
                                String name = providerName;
                                StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull)
                                        .show();

                            }
                        });


            } catch (Exception e) {
                e.toString();
            }
        }

        dateModel = new DateModel();
        pickerHelper = new DateHelper();

        // Builds the Persian date picker with an initial date of 1360/1/1; the listener below is
        // where a picked date ends up.
        new PersianDatePickerDialog(this).OooOOO("تأیید")
                .OooO0oO(20)
                .OooOOO0(20)
                .OooOO0o("انصراف")
                .OooOO0O(1300)
                .OooOO0(1390)
                .setInitDate(1360, 1, 1)
                .OooO0o(getResources().getColor(R.color.black))
                .OooOOOo(2)
                .OooOOOO(true)
                .setListener(new DatePickListener() {

                    @Override
                    public void onDatePicked(PickedDate pickedDate) {
                        int year = pickedDate.getYear();
                        int month = pickedDate.getMonth();
                        int day = pickedDate.getDay();

                        // Builds the padded text by hand, so year 1365, month 3, day 7 becomes
                        // 1365/03/07.
                        birthDate = new StringBuilder()
                                .append(year)
                                .append("/")
                                .append(month < 10 ? "0" + month : month)
                                .append("/")
                                .append(day < 10 ? "0" + day : day)
                                .toString();

                        dateModel.setYear(year);
                        // padTwoDigits returns an int, so the leading zero is lost: month 3 stays
                        // 3, and persianDate for the same pick reads 1365/3/7.
                        dateModel.setMonth(padTwoDigits(month));
                        dateModel.setDay(padTwoDigits(day));
                        pickerHelper.setDate(dateModel);

                        persianDate = dateModel.getYear() + "/" + dateModel.getMonth() + "/" + dateModel.getDay();
                        // After a date is picked, focus and the keyboard move to the mobile field.
                        showKeyboardFor(ActivationActivity.this, mobileField);
                    }
                });
        checkActivationState();

        // Sends the help-link request on every creation; a success response opens the returned
        // link.
        requestHelpLink();
        final AppCompatImageView hintIcon = findViewById(R.id.ivPlayHint);
        // The icon starts in the off state when hints are disabled in the stored preferences.
        if (!HintPreferences.isHintEnabled(getApplicationContext())) {
            hintIcon.setImageResource(R.drawable.volume_off);
        }
        // Two seconds after creation, the hint icon is tapped programmatically when hints are
        // enabled; the attachment check skips this once the screen's views have left the window.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!versionLabel.isAttachedToWindow()) {
                    return;
                }
                if (HintPreferences.isHintEnabled(getApplicationContext())) {
                    hintIcon.performClick();
                    HashUtils.highlightView(hintIcon);
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared hint player is released on both pause and destroy, so audio does not keep
        // playing after the screen is left.
        HintPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        HintPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manufacturer dialog is offered on the first resume only, while the overlay check
        // below runs on every resume, including the return from the settings screen.
        if (!miuiPermissionShown) {
            miuiPermissionShown = true;
            requestMiuiPermission();
        }
        // While the permission is missing, a dialog is shown unless one is already visible; once
        // canDrawOverlays reports true, any open dialog is dismissed.
        if (OverlayPermissionHelper.isOverlayRequired() && !OverlayPermissionHelper.hasOverlayPermission(this)) {
            // Overlay permission still missing, keep showing dialog
            if (!Settings.canDrawOverlays(this)) {
                if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog = new ConfirmDialog(
                            this, "درخواست اجازه دسترسی",
                            "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                            "انصراف",
                            "باز کردن تنظیمات");
                    overlayPermissionDialog.getSettingsButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This listener calls HashUtils.onViewClicked, while the dialog built
                            // in checkOverlayPermission calls preventTwoClick instead.
                            HashUtils.onViewClicked(v);
                            OverlayPermissionHelper.openOverlaySettings(ActivationActivity.this);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashUtils.onViewClicked(v);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.show();
                }
            } else {
                if (overlayPermissionDialog != null)
                    overlayPermissionDialog.dismiss();
            }
        }

    }

    /**
     * Each failed rule on an EditText shows as that field's inline error; a failure on any other
     * view is shown as a toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(this, message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        // The normalized text is written back into both fields, so the checks that follow and the
        // request XML read the normalized values.
        mobileField.setText(HashUtils.normalize(mobileField.getText().toString()));
        nationalIdField.setText(HashUtils.normalize(nationalIdField.getText().toString()));
        // The national id must also pass NationalIdValidator after the length rule; the mobile
        // number must start with 09, so 09123456789 passes and 9123456789 fails the length rule
        // earlier.
        if (!NationalIdValidator.isValid(nationalIdField.getText().toString())) {
            nationalIdField.setError("فیلد کد ملی نامعتبر است!");
            return;
        }
        if (!mobileField.getText().toString().startsWith("09")) {
            mobileField.setError("فیلد تلفن همراه نا معتبر است!");
            return;
        }
        startActivation();
    }

    /**
     * Steps run in order: overlay permission, progress dialog, sysInfo, push token, public key,
     * XML, sysInfo check, send. Each failure exit cancels the progress dialog, and any exception
     * ends in a generic error toast.
     */
    public void startActivation() {
        try {
            // Returns before the progress dialog appears when checkOverlayPermission has just
            // opened its dialog.
            if (!checkOverlayPermission()) return;
            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();

            loadSysInfo();
            // The push token may not be available yet; when it is missing, the user is offered the
            // tokenless retry through showGoogleTokenError.
            String googleToken = FirebaseInstanceId.getInstance().getToken();

            if (googleToken == null || googleToken == "") {
                progressDialog.cancel();
                StyleableToast.makeText(this, "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();

                showGoogleTokenError();
                return;
            }
            StyleableToast.makeText(this, "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();

            // Reuses the key stored under the alias RSA_MASTER, or generates it on the first run.
            publicKey = getOrCreatePublicKey();
            if (publicKey == null) {
                progressDialog.cancel();
                StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            String activationData = new StringBuilder()
                    .append("<request>\n")
                    .append("\t<application>8</application>\n")
                    .append("\t<action>activation</action>\n")
                    .append("\t<customercode>10320894878</customercode>\n")
                    .append("\t<body>\n")
                    .append("\t\t<email></email>\n")
                    .append("\t\t<sysinfo>" + sysInfo + "</sysinfo>\n")
                    .append("\t\t<googletoken>" + googleToken + "</googletoken>\n")
                    .append("\t\t<GUID>" + deviceGuid + "</GUID>\n")
                    .append("\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n")
                    .append("\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdField.getText().toString()) + "</nationalid>\n")
                    .append("\t\t<tel>" + TextUtils.htmlEncode(mobileField.getText().toString()) + "</tel>\n")
                    .append("\t\t<birthdate></birthdate>\n")
                    .append("\t\t<otprequired>True</otprequired>\n")
                    .append("\t</body>\n")
                    .append("</request>")
                    .toString();

            activationRequestXml = activationData;

            // The sysInfo check runs after the key work, so a missing sysInfo is reported only
            // once the key exists.
            if (sysInfo == null || sysInfo.isEmpty()
            ) {
                progressDialog.cancel();
                StyleableToast.makeText(this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else
                sendActivationRequest("https://activation.example/api/activation/xmlrequest", activationData);
        } catch (Exception e) {
            progressDialog.cancel();
            StyleableToast.makeText(this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected; a
     * missing service or any exception yields false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.getMessage();
        }
        return false;
    }

    /**
     * True only when the stored string equals 3; a missing value makes equals throw on null, and
     * the catch turns that into false.
     */
    public boolean isActivated() {
        try {
            SharedPreferences sharedPref = getSharedPreferences(
                    USER_ACTIVATED_KEY, Context.MODE_PRIVATE);
            String val = sharedPref.getString(USER_ACTIVATED_KEY, null);
            return val.equals("3");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns its argument unchanged for 0 to 9, since parsing 07 gives 7 again; a negative value
     * such as -5 builds 0-5 and throws NumberFormatException.
     */
    public int padTwoDigits(int x) {
        if (x < 10) {
            return Integer.parseInt("0" + Integer.toString(x));
        } else
            return x;
    }

    /**
     * Looks up RSA_MASTER in AndroidKeyStore and returns the public key from its certificate, or
     * generates a new pair when the alias is absent. It returns null on any exception, and also
     * when the alias holds an entry that is not a private-key entry.
     */
    public PublicKey getOrCreatePublicKey() {
        Locale original = Locale.getDefault();
        //try to find a key from Android Keystore
        try {
            // The default locale is switched to English while the keystore is used. Every return
            // path and the exception path set the previous locale back.
            setAppLocale(Locale.ENGLISH);
            // AndroidKeyStore must be loaded with a null parameter before its aliases can be
            // listed.
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Enumeration<String> aliases = ks.aliases();
            boolean exist = false;
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.equals("RSA_MASTER")) {
                    KeyStore.Entry entry = ks.getEntry("RSA_MASTER", null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        // an unusable entry under the alias blocks generating a new key
                        exist = true;
                        continue;
                    }
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    Certificate certificate = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                    // The found key is also stored in the publicKey field here; the generation
                    // path only returns the key, and callers assign it.
                    publicKey = certificate.getPublicKey();
                    KeyPair keyPair = new KeyPair(publicKey, privateKey);
                    setAppLocale(original);
                    return publicKey;
                }
            }
            if (!exist) {
                //Not in Android Keystore, generate a new one
                KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                // The certificate of the generated key is valid from now until the same time one
                // year later.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                // Creates a 1024-bit RSA pair under the alias RSA_MASTER with a self-signed
                // certificate, subject CN=RSA_MASTER and serial number 1337.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplicationContext())
                        .setAlias("RSA_MASTER")
                        .setKeySize(1024)
                        .setSubject(new X500Principal("CN=" + "RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                kpGenerator.initialize(spec);
                // The generated pair is stored in AndroidKeyStore under the alias, so the next
                // call finds it in the alias loop instead of generating again.
                KeyPair kp = kpGenerator.generateKeyPair();
                setAppLocale(original);
                PrivateKey privateKey = kp.getPrivate();
                return kp.getPublic();
            }
            setAppLocale(original);
        } catch (Exception e) {
            setAppLocale(original);
            e.toString();
            return null;
        }
        return null;
    }

    // Shows the overlay permission dialog while the permission is missing
    public boolean checkOverlayPermission() {
        // Returns false only when it has just created and shown the dialog; if the permission is
        // granted, not required, or a dialog is already visible, it returns true.
        if (OverlayPermissionHelper.isOverlayRequired() && !OverlayPermissionHelper.hasOverlayPermission(this)) {
            if (!Settings.canDrawOverlays(this)) {
                if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog = new ConfirmDialog(
                            this, "درخواست اجازه دسترسی",
                            "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                            "انصراف",
                            "باز کردن تنظیمات");
                    overlayPermissionDialog.getSettingsButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preventTwoClick(v);
                            OverlayPermissionHelper.openOverlaySettings(ActivationActivity.this);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preventTwoClick(v);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.show();
                    return false;
                }
            } else {
                if (overlayPermissionDialog != null)
                    overlayPermissionDialog.dismiss();
            }
        }
        return true;
    }

    /**
     * Posts the XML as the form field requestdata; when the success code is found, it opens the
     * link from the response through HintPreferences.openLink, and network errors are ignored.
     */
    public void sendHelpLinkRequest(final String url, final String data) {
        // 1 is the POST method
        StringRequest sampleRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The start marker contains literal backslashes, so it matches a
                            // response that writes <code id=\"0\"> with escaped quotes.
                            String val = StringUtils.extractBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (val != null && val.equals("success")) {
                                String tutorialUrl = StringUtils.extractBetween(response, "<link>", "</link>");
                                HintPreferences.openLink(getApplicationContext(), tutorialUrl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", data);
                return params;
            }
        };
        // Queued on the shared RequestSingleton queue, so the callbacks run after the response
        // arrives, not during this call.
        RequestSingleton.getInstance(this).addToRequestQueue(sampleRequest);
    }

    public void sendActivationRequest(final String url, final String data) {
        // 1 is the POST method
        StringRequest sampleRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed first for every response, whether it
                        // succeeds or fails.
                        progressDialog.cancel();
                        try {
                            String val = StringUtils.extractBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (val != null && val.equals("success")) {
                                String activeKey = StringUtils.extractBetween(response, "<activekey>", "</activekey>");
                                String licenseType = StringUtils.extractBetween(response, "<license>", "</license>");
                                // The response is saved and the SMS step opened only after the
                                // active key verifies; a response that reports success but carries
                                // a bad key shows an invalid customer code toast.
                                if (verifyActiveKey(activeKey)) {
                                    StorageUtils.saveLicenseResponse(response, ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this, "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();

                                    openSmsVerify(licenseType, "", "10320894878", url);
                                } else {
                                    StyleableToast.makeText(ActivationActivity.this, "کد مشتری نامعتبر است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                }
                            } else {
                                // For an error reply such as <code id=\"12\">Bad</code>, the
                                // extraction gives id=\"12\">Bad, and the replacements turn it
                                // into id=12 Bad. A reply with no code element makes val null, and
                                // the catch shows the generic toast.
                                val = StringUtils.extractBetween(response, "<code ", "</code>");
                                val = val.replaceAll("\\\\", "").replaceAll("\"", "").replaceAll(">", " ");
                                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + val, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                final MessageDialog messageDialog = new MessageDialog(ActivationActivity.this, "پایان فرایند", val, "متوجه شدم");
                                messageDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preventTwoClick(view);
                                        messageDialog.dismiss();
                                    }
                                });
                                messageDialog.show();
                            }
                        } catch (Exception ex) {
                            StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures close the progress dialog and show the Volley error
                        // message under a fixed prefix.
                        progressDialog.cancel();
                        StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", data);
                return params;
            }
        };
        RequestSingleton.getInstance(this).addToRequestQueue(sampleRequest);

    }

    /**
     * Disables the view for 500 ms so a fast double tap cannot fire the same action twice.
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

    public void requestHelpLink() {
        try {
            // Fixed help request with customer code 0 and id 5010, posted to the same endpoint as
            // activation.
            String helpRequestXml = new StringBuilder()
                    .append("<request>\n")
                    .append("\t<application>8</application>\n")
                    .append("\t<action>gethelplink</action>\n")
                    .append("\t<customercode>0</customercode>\n")
                    .append("\t<body>\n")
                    .append("\t\t<id>5010</id>\n")
                    .append("\t</body>\n")
                    .append("</request>")
                    .toString();
            sendHelpLinkRequest("https://activation.example/api/activation/xmlrequest", helpRequestXml);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playOrStopHint(View v) {
        final AppCompatImageView hintIcon = (AppCompatImageView) v;
        // A tap while audio is playing stops it and stores hints as disabled; otherwise m0 plays,
        // and the icon switches to volume on right away.
        if (HintPlayer.getPlayer().isPlaying()) {
            HintPlayer.stop();
            hintIcon.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintEnabled(getApplicationContext(), false);
        } else {
            HintPlayer.play(getApplicationContext(), "m0.mpeg", ActivationActivity::startHintPlayback, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // After m0 completes, m1 plays once and hints are stored as enabled; since
                    // hintPlayed is never reset, later completions in this activity instance do
                    // nothing.
                    if (hintPlayed)
                        return;
                    hintPlayed = true;
                    HintPlayer.stop();
                    HintPlayer.playFile(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            HintPlayer.getPlayer().start();
                        }
                    });

                    HintPreferences.setHintEnabled(getApplicationContext(), true);
                }
            });
            hintIcon.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * The connectivity check comes first, so validation and the request only run when
     * isNetworkAvailable is true; validate() then calls onValidationSucceeded or
     * onValidationFailed.
     */
    public void validateForm(View v) {
        if (!isNetworkAvailable()) {
            StyleableToast.makeText(ActivationActivity.this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            validator.validate();
        }
    }
}
