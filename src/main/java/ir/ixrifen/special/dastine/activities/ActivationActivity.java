/*
 * Runs the activation screen of a digital-certificate app. On creation it ends itself when it is
 * not the task root or when the environment checks fail. If a stored flag marks the device as
 * activated, it opens the main screen; otherwise it shows a form for a national ID and a mobile
 * number. Submitting the form checks the network, runs annotation validation, normalizes digits
 * and applies format checks. It then calls startActivation, which needs overlay permission, a
 * messaging token and an RSA key from the Android key store, builds an XML request and posts it
 * with Volley. A reply whose active key verifies against the embedded certificate is saved and
 * leads to the SMS verification screen; the sysInfo and guid fields carry state between these
 * steps.
 */
package ir.ixrifen.special.dastine.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import ir.co.quaberex.dastine.util.DeviceCheck;
import ir.co.quaberex.dastine.util.HashUtils;
import ir.co.quaberex.dastine.util.HintPreferences;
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

import device.EnvironmentChecker;

import safety.SecurityChecker;

import viewpump.ViewPumpUtil;

import helpers.HintPlayer;
import helpers.NationalIdValidator;

import overlay.OverlayPermissionHelper;

import datepicker.DatePickListener;
import datepicker.PickedDate;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;
import dialogs.InfoDialog;

import text.StringUtils;

import date.DateHelper;
import date.DateModel;

import push.FirebaseStarter;

import taldabex.RequestSingleton;

/**
 * Implements Saripaar's ValidationListener, so validator.validate() reports back through
 * onValidationFailed or onValidationSucceeded, and only a successful result reaches
 * startActivation.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Holds the last XML request that was built; openVerifyScreen forwards it to the verification
     * screen under the "activationInfo" extra.
     */
    String activationRequest;
    /**
     * Used as both the SharedPreferences file name and the key inside it; isActivated treats the
     * device as activated only when the stored value is exactly "3".
     */
    public static String ACTIVATED_KEY = "USER_ACTIVATED";
    TextView versionLabel;
    PublicKey publicKey;
    ProgressDialog progressDialog;
    DateHelper dateHelper;
    DateModel dateModel;
    String selectedDate;
    String formattedDate;
    private String sysInfo;
    String guid;
    ConfirmDialog confirmDialog;
    /**
     * Base64 certificate text that isValidActiveKey hands to CryptoUtil.verify, together with
     * sysInfo, to check the active key returned by the server.
     */
    public String certificate = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";
    /**
     * Set on the first onResume so that requestXiaomiPermission runs at most once for each
     * activity instance.
     */
    boolean permissionChecked = false;
    /**
     * Requires exactly 10 characters; the national ID checksum is tested later in
     * onValidationSucceeded, after the digits are normalized.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    EditText nationalIdInput;
    /**
     * Requires exactly 11 characters; onValidationSucceeded also requires the "09" prefix, so a
     * valid value looks like 09xxxxxxxxx.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    EditText mobileInput;
    String pkiName = "PKI";
    /**
     * Once true, the completion callback in playOrStopHint never chains the second clip again for
     * the life of this activity.
     */
    boolean secondHintPlayed = false;
    Validator validator;
    /**
     * Kept in a field so that requestXiaomiPermission can tell whether a dialog is already showing
     * and not open a second one.
     */
    InfoDialog permissionDialog = null;

    /**
     * Finishing right after starting the main activity removes this screen from the back stack, so
     * Back does not return to the form.
     */
    private void openMainScreen() {
        Intent mainActivity = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(mainActivity);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Ignores the MediaPlayer it receives and starts the shared instance held by HintPlayer.
     */
    private static void startHintPlayback(MediaPlayer mp) {
        HintPlayer.getPlayer().start();
    }

    /**
     * Changes both the JVM default locale and the application resource configuration;
     * getOrCreatePublicKey uses it to switch to English around key store work and to switch back
     * afterwards.
     */
    private void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void checkEnvironment() {
        try{
            EnvironmentChecker environmentChecker = new EnvironmentChecker(this.getApplicationContext());
            String radioVersion = Build.getRadioVersion();
            String product = Build.PRODUCT;
            boolean isVbox = product.contains("vbox");
            String fingerprint = Build.FINGERPRINT;
            boolean isTestKeys = fingerprint.endsWith("test-keys");
            String hardware = Build.HARDWARE;
            boolean isIntelHardware = hardware.toLowerCase().contains("intel") || hardware.toLowerCase().contains("vbox");
            String manufacturer = Build.MANUFACTURER;
            boolean isGenymotion = manufacturer.equals("Genymotion");

            // The conditions are ORed, so one match is enough; for example, a device whose
            // hardware string is "Intel_x86" lowercases to contain "intel" and is rejected even if
            // its radio version looks normal.
            if (environmentChecker.isRooted() || SecurityChecker.isUnsafe(this) || radioVersion == null || radioVersion.isEmpty() || radioVersion.equals("1.0.0.0") || isIntelHardware
                    || (isTestKeys && isGenymotion) || isVbox
                    || DeviceCheck.isEmulator()) {
                StyleableToast.makeText(this, this.getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                finish();
            }

        } catch (Exception e){
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            finish();
        }
    }

    /**
     * Caches the value from getOrCreateSysInfo in the field, which the request builders and the
     * empty check in startActivation and submitActivation read.
     */
    private void loadSysInfo() throws NoSuchAlgorithmException {
        sysInfo = getOrCreateSysInfo();
    }

    /**
     * The dialog button retries through submitActivation, which skips the overlay check and the
     * token fetch and reuses the sysInfo and guid already loaded by startActivation.
     */
    private void showGoogleTokenError() {
        MessageDialog dialog = new MessageDialog(this, "توجه", this.getResources().getString(R.string.google_token_error), "متوجه شدم");
        dialog.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preventTwoClick(view);
                submitActivation();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Focus is requested at once, but the keyboard is shown only 200 ms later through postDelayed,
     * so the focus change can settle before the input method is asked to show.
     */
    public static void focusAndShowKeyboard(final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200);
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without verifying when sysInfo is empty; otherwise the result comes from
     * CryptoUtil.verify. Any exception it throws reaches the catch in sendActivationRequest's
     * response handler and shows the generic license error.
     */
    private boolean isValidActiveKey(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String sysInfo = getOrCreateSysInfo();
        if (sysInfo.equals(""))
            return false;
        return prirobex.CryptoUtil.verify(activeKey, sysInfo, certificate);
    }

    /**
     * Acts only when the lowercased manufacturer name equals the checked value and the API level
     * is 23 or higher. It shows a dialog whose button opens the vendor's permission editor for
     * this package. Exceptions while the dialog is being set up are swallowed, so onResume goes on
     * to the overlay check.
     */
    private void requestXiaomiPermission() {
        try {
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        permissionDialog = new InfoDialog(this,"درخواست اجازه دسترسی",
                                "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:"
                                        + "\n"
                                        + " " + "\n"
                                        + "- Display pop-up windows while running in the background" + "\n"
                                        + "- Display popup window", "باز کردن تنظیمات");
                        permissionDialog.getButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.clickFeedback(view);
                                startActivity(intent);
                                permissionDialog.dismiss();
                            }
                        });
                        permissionDialog.show();
                    }
                }
            }
        }
        catch (Exception e) {

        }

    }

    /**
     * Passes the license, email, customer code, URL and the last request as serializable extras,
     * then closes the progress dialog and finishes, so the verification screen replaces this one.
     */
    private void openVerifyScreen(String license, String email, String customerCode, String url) {
        Intent verifyActivity = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("license", license);
        extras.putSerializable("email", email);
        extras.putSerializable("customerCode", customerCode);
        extras.putSerializable("url", url);
        extras.putSerializable("activationInfo", activationRequest);
        verifyActivity.putExtras(extras);
        startActivity(verifyActivity);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Retry path that repeats the second half of startActivation. It expects progressDialog to
     * exist already, since onCreate creates it before the form can be used.
     */
    private void submitActivation() {
        publicKey = getOrCreatePublicKey();

        if(publicKey == null){
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }

        // The request is built by plain concatenation; only the two user-typed fields go through
        // htmlEncode, while sysInfo, guid and the public key are inserted as they are (Base64 or
        // UUID text).
        String request = "<request>\n" +
                "\t<application>8</application>\n" +
                "\t<action>activation</action>\n" +
                "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "\t<body>\n" +
                "\t\t<email></email>\n" +
                "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                "\t\t<googletoken>" + null + "</googletoken>\n" +
                "\t\t<GUID>" + guid + "</GUID>\n" +
                "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                "\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdInput.getText().toString()) + "</nationalid>\n" +
                "\t\t<tel>" + TextUtils.htmlEncode(mobileInput.getText().toString()) + "</tel>\n" +
                "\t\t<birthdate></birthdate>\n" +
                "\t\t<otprequired>True</otprequired>\n" +
                "\t</body>\n" +
                "</request>";
        this.activationRequest = request;
        // An empty sysInfo sends nothing; the progress dialog is closed and the user is asked to
        // grant the requested permissions.
        if (sysInfo != null && !sysInfo.isEmpty()) {
            sendActivationRequest("https://activation.example/api/activation/xmlrequest", request);
        } else {
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Takes one of three paths. A cached field is returned at once. Otherwise the sysinfo element
     * is read from the stored license file, assigned to the field and returned. If that file
     * yields nothing, a digest of guid is returned without being stored in the field; loadSysInfo
     * does the storing.
     */
    private String getOrCreateSysInfo() throws NoSuchAlgorithmException {
        if (sysInfo == null) {
            if ((sysInfo = StringUtils.extractBetween(StorageUtils.readLicenseFile(this), "<sysinfo>", "</sysinfo>")) != null) {
                return sysInfo;
            }
            // guid is generated only while it is empty, so repeated calls in the same activity
            // digest the same UUID and give the same sysInfo.
            if (guid == null || guid.equals("")) {
                guid = UUID.randomUUID().toString();
            }

            // A UUID string is 36 characters, so its UTF-16LE encoding is 72 bytes; the digest
            // runs over all of them, from offset 0 to the full length, and its output is
            // Base64-encoded.
            return prirobex.CryptoUtil.toBase64(prirobex.CryptoUtil.digest(guid.getBytes(StandardCharsets.UTF_16LE), 0, guid.getBytes(StandardCharsets.UTF_16LE).length));
        }
        return sysInfo;
    }

    /**
     * Base64 of the key's standard encoded form, which for an RSA key from the Java security
     * providers is X.509 SubjectPublicKeyInfo.
     */
    public static String encodePublicKey(PublicKey publicKey) {
        return prirobex.CryptoUtil.toBase64(publicKey.getEncoded());
    }

    private void checkActivated() {
        isActivated();
    }

    /**
     * Disables the view for 500 ms and then enables it again on the view's own handler, so a quick
     * second tap lands on a disabled view.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() { public void run() { view.setEnabled(true); } }, 500);
    }

    /**
     * Runs in this order: the overlay permission check, which returns early after showing a
     * dialog; showing progress; loading sysInfo; fetching the messaging token; getting the key;
     * then building and sending the request. Any exception along the way closes the progress
     * dialog and shows a generic error.
     */
    public void startActivation() {
        try {

            if(!checkOverlayPermission())
                return;

            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();
            loadSysInfo();
            // The token comes from the messaging library's OooOOO call. When no token is returned,
            // the user sees an info toast and then a dialog whose button retries through
            // submitActivation.
            String googleToken = FirebaseInstanceId.getInstance().OooOOO();
            if (googleToken == null || googleToken == "") {
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                showGoogleTokenError();
                return;
            } else {
                StyleableToast.makeText(ActivationActivity.this, "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
            }

            publicKey = getOrCreatePublicKey();

            if(publicKey == null){
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }

            String request = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                    "\t\t<GUID>" + guid + "</GUID>\n" +
                    "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdInput.getText().toString()) + "</nationalid>\n" +
                    "\t\t<tel>" + TextUtils.htmlEncode(mobileInput.getText().toString()) + "</tel>\n" +
                    "\t\t<birthdate></birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";
            this.activationRequest = request;
            if (sysInfo != null && !sysInfo.isEmpty()) {
                sendActivationRequest("https://activation.example/api/activation/xmlrequest", request);
            } else {
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        } catch (Exception e) {
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Reports true only when an active network exists and is both available and connected; any
     * exception while querying it gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected());
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * When the preference is missing, getString returns null and calling equals on it throws; the
     * empty catch turns that into false. Only the exact string "3" counts as activated.
     */
    public boolean isActivated() {
        boolean activated = false;
        try {
            activated = getSharedPreferences(ACTIVATED_KEY, 0).getString(ACTIVATED_KEY, null).equals("3");
        } catch (Exception e) { }
        return activated;
    }

    /**
     * The result is an int, so prefixing "0" and parsing gives back the same number; for example,
     * 7 becomes "07" and parses to 7.
     */
    public int padTwoDigits(int value) {
        if (value < 10)
            return Integer.parseInt("0" + Integer.toString(value));
        else
            return value;
    }

    /**
     * Looks for the RSA_MASTER alias in the Android key store. A private-key entry returns its
     * certificate's public key and also stores it in the field. When the alias is absent, a new
     * key pair is generated. When the alias holds some other kind of entry, null is returned and
     * nothing is generated. Every path, including the exception path, restores the caller's locale
     * before returning.
     */
    public PublicKey getOrCreatePublicKey() {
        Locale defaultLocale = Locale.getDefault();
        try {
            // The key store is accessed under an English locale; the previous locale is restored afterwards
            setAppLocale(Locale.ENGLISH);

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance has to be loaded, with a null parameter, before its
            // aliases can be listed.
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();

            boolean masterKeyFound = false;
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.equals("RSA_MASTER")) {
                    KeyStore.Entry masterKey = keyStore.getEntry("RSA_MASTER", null);
                    // An entry that is not a PrivateKeyEntry sets the flag, which stops generation
                    // under the same alias and leads to the null return at the end.
                    if (!(masterKey instanceof KeyStore.PrivateKeyEntry)) {
                        masterKeyFound = true;
                    }
                    else {
                        PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) masterKey).getPrivateKey();
                        publicKey = ((KeyStore.PrivateKeyEntry) masterKey).getCertificate().getPublicKey();
                        KeyPair keyPair = new KeyPair(publicKey, privateKey);
                        setAppLocale(defaultLocale);
                        return publicKey;
                    }
                }
            }

            if (!masterKeyFound) {
                // Generates a 1024-bit RSA pair inside the Android key store under RSA_MASTER,
                // with subject CN=RSA_MASTER and serial 1337, so later calls find it through the
                // alias scan above.
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate runs from now until the same calendar date one year later; for
                // example, a key made on the 10th of a month is valid until the 10th of that month
                // next year.
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec keyGenSpec = new KeyPairGeneratorSpec.Builder(getApplicationContext())
                        .setAlias("RSA_MASTER")
                        .setKeySize(1024)
                        .setSubject(new X500Principal("CN=RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                keyGen.initialize(keyGenSpec);
                KeyPair keyPair = keyGen.generateKeyPair();
                setAppLocale(defaultLocale);
                PrivateKey privateKey = keyPair.getPrivate();
                return keyPair.getPublic();
            }

            setAppLocale(defaultLocale);
            return null;

        } catch (Exception e) {
            setAppLocale(defaultLocale);
            e.toString();
            return null;
        }

    }

    /**
     * Returns false only when overlay permission is needed, not granted and a new dialog has just
     * been shown. If a dialog is already showing, or permission turns out to be granted, it
     * returns true.
     */
    public boolean checkOverlayPermission() {
        if (OverlayPermissionHelper.needsOverlayPermission()) {
            if (!OverlayPermissionHelper.hasOverlayPermission(this)) {
                // No permission, show dialog
                boolean overlayPermission = Settings.canDrawOverlays(this);
                if(!overlayPermission) {
                    if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                        confirmDialog = new ConfirmDialog(this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
                        confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preventTwoClick(view);
                                OverlayPermissionHelper.openOverlaySettings(ActivationActivity.this);
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preventTwoClick(view);
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                        return false;
                    }
                }
                else {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Posts the XML as the form field "requestdata". On a success code, the link inside the link
     * element is saved through HintPreferences; network errors are ignored.
     */
    public void sendHelpLinkRequest(String url, final String data) {
        StringRequest stringRequest = new StringRequest(1 /* POST */, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The marker is the literal text <code id=\"0\"> with backslashes
                            // before the quotes, so it matches only replies that contain those
                            // escaped quotes.
                            String code = StringUtils.extractBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String link = StringUtils.extractBetween(response, "<link>", "</link>");
                                ir.co.quaberex.dastine.util.HintPreferences.saveHelpLink(getApplicationContext(), link);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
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

        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the activation XML and handles the reply on the main thread. On success it verifies
     * the active key, saves the whole response and moves to verification; on a failure code it
     * shows the server's message; on a network error it shows Volley's message.
     */
    public void sendActivationRequest(String url, final String data) {
        StringRequest stringRequest = new StringRequest(1 /* POST */, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closing the progress dialog first covers every outcome of the response,
                        // including the catch below.
                        progressDialog.cancel();
                        try {
                            String code = StringUtils.extractBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String activeKey = StringUtils.extractBetween(response, "<activekey>", "</activekey>");
                                String license = StringUtils.extractBetween(response, "<license>", "</license>");

                                // The license is saved and the next screen opened only after the
                                // active key verifies against sysInfo and the embedded
                                // certificate; a key that fails verification leaves the user on
                                // this form.
                                if (isValidActiveKey(activeKey)) {
                                    StorageUtils.saveLicense(response, ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this, "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                                    openVerifyScreen(license, "", "YOUR_CUSTOMER_CODE", url);
                                } else{
                                    StyleableToast.makeText(ActivationActivity.this, "کد مشتری نامعتبر است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                }

                            } else {
                                // Takes the text between "<code " and "</code>", then strips
                                // backslashes and quotes and turns > into a space. For example,
                                // id=\"12\">Invalid becomes id=12 Invalid. When the markers are
                                // missing, extraction gives null and the resulting exception
                                // reaches the generic catch below.
                                String errorMessage = StringUtils.extractBetween(response, "<code ", "</code>");
                                String formattedMessage = errorMessage.replaceAll("\\\\", "").replaceAll("\"", "").replaceAll(">", " ");
                                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + formattedMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                final MessageDialog dialog = new MessageDialog(ActivationActivity.this, "پایان فرایند", formattedMessage, "متوجه شدم");
                                dialog.getButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preventTwoClick(view);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        } catch (Exception e) {
                            // Also catches exceptions from isValidActiveKey and from license
                            // saving, all shown as the same generic message.
                            StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }

        }) {
            // Volley form-encodes this map into the POST body, so the server receives the XML
            // under the "requestdata" field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", data);
                return params;
            }
        };

        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }



    /**
     * Forces light mode before super.onCreate, installs the font interceptor, then inflates the
     * layout. After the task-root and environment checks, it wires the inputs and validator. An
     * activated device goes to the main screen. Otherwise it loads sysInfo, creates the
     * notification channel and starts messaging with a topic subscription. The date picker, help
     * link request and delayed hint playback are set up in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        ViewPumpUtil.install(ViewPumpUtil.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_activation);

        // A second instance launched on top of an existing task closes at once, so only the
        // task-root instance runs the checks and the form.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        checkEnvironment();
        // checkEnvironment can only call finish(), which does not stop onCreate, so this return
        // keeps a rejected device from reaching the rest of the setup.
        if (isFinishing()) return;

        progressDialog = new ProgressDialog(this);
        mobileInput = findViewById(R.id.txtmobileNo);

        // Tapping a non-empty field selects all its text, so the user can retype it in one go; the
        // national ID field below does the same.
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mobileInput.getText().toString().isEmpty())
                    mobileInput.setSelection(0, mobileInput.getText().length());
            }
        });
        nationalIdInput = findViewById(R.id.txtNationalId);

        nationalIdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!nationalIdInput.getText().toString().isEmpty())
                    nationalIdInput.setSelection(0, nationalIdInput.getText().length());
            }
        });

        validator = new Validator(this);
        validator.setValidationListener(this);

        versionLabel = findViewById(R.id.lblVersion);
        // openMainScreen finishes this activity, but onCreate still runs to its end, including the
        // picker, the help link request and the delayed hint.
        if (isActivated()) {
            openMainScreen();
        } else {
            versionLabel.setText("Version: 2.10.2-47");
            try {
                loadSysInfo();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // On API 26 and above, notifications need a channel; this one is created with low
            // importance, using the ID and name from string resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                String channelId  = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }

            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                }
            }



            try {
                FirebaseStarter.start(this.getApplicationContext());
                // Subscribes to the "weather" topic through the messaging library's OooOO0o call;
                // the listener picks the success or failure string according to
                // task.isSuccessful().
                FirebaseMessaging.getInstance().OooOO0o("weather").addCompletionListener(new CompletionListener<Void>() {
                    @Override
                    public void onComplete(CompletedTask<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    }
                });

            } catch (Exception ex) {
                ex.toString();
            }
        }

        dateModel = new DateModel();
        dateHelper = new DateHelper();

        PersianDatePickerDialog picker = new PersianDatePickerDialog(this);
        picker.OooOOO("تأیید")
                .OooO0oO(20)
                .OooOOO0(20)
                .OooOO0o("انصراف")
                .OooOO0O(1300)
                .OooOO0(1390)
                .OooO0oo(1360, 1, 1)
                .OooO0o(getResources().getColor(R.color.black))
                .OooOOOo(2)
                .OooOOOO(true)
                .OooO(new DatePickListener() {
                    @Override
                    public void onDatePicked(PickedDate pickedDate) {
                        int year = pickedDate.getYear();
                        int month = pickedDate.getMonth();
                        int day = pickedDate.getDay();
                        // Pads month and day as text; for example, year 1365, month 3, day 7 give
                        // "1365/03/07". The model below stores ints, so padTwoDigits adds no zero
                        // there, and formattedDate is built from the model after
                        // dateHelper.applyDate.
                        selectedDate = year + "/" + ((month < 10) ? "0" + month : month) + "/"
                                + ((day < 10) ? "0" + day : day);

                        dateModel.setYear(year);
                        dateModel.setMonth(padTwoDigits(month));
                        dateModel.setDay(padTwoDigits(day));
                        dateHelper.applyDate(dateModel);
                        formattedDate = dateModel.getYear() + "/" + dateModel.getMonth() + "/" + dateModel.getDay();

                        // Focus mobile
                        focusAndShowKeyboard(ActivationActivity.this, mobileInput);
                    }
                });

        checkActivated();

        // Sent whether or not the device is activated; the link is saved only if the server
        // answers with a success code.
        requestHelpLink();

        // Setup tutorial commands
        final AppCompatImageView hintIcon = findViewById(R.id.ivPlayHint);

        // Set default icon
        if (!HintPreferences.isHintEnabled(this.getApplicationContext())) {
            hintIcon.setImageResource(R.drawable.volume_off);
        }

        // After 2 seconds on the main looper, the hint icon is clicked and highlighted only if
        // this screen's views are still attached and hints are enabled, so nothing plays after the
        // screen has been left.
        Handler playHintHandler = new Handler(getMainLooper());
        playHintHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (versionLabel.isAttachedToWindow()) {
                    if(HintPreferences.isHintEnabled(ActivationActivity.this.getApplicationContext())) {
                        hintIcon.performClick();
                        HashUtils.highlight(hintIcon);
                    }
                }
            }
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the shared player here and in onPause stops any hint audio once the screen is
        // no longer in front.
        HintPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        HintPlayer.releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * On the first resume, shows the manufacturer permission dialog. On every resume, repeats the
     * overlay check, so coming back from settings with permission granted dismisses an earlier
     * dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!permissionChecked) {
            permissionChecked = true;
            requestXiaomiPermission();
        }

        if (OverlayPermissionHelper.needsOverlayPermission()) {
            if (!OverlayPermissionHelper.hasOverlayPermission(this)) {
                // No permission, show dialog
                boolean overlayPermission = Settings.canDrawOverlays(this);
                if(!overlayPermission) {
                    // A new dialog replaces the field only when none is showing, so repeated
                    // resumes don't stack dialogs; the buttons use HashUtils.clickFeedback instead
                    // of preventTwoClick.
                    if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                        confirmDialog = new ConfirmDialog(this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
                        confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.clickFeedback(view);
                                OverlayPermissionHelper.openOverlaySettings(ActivationActivity.this);
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.clickFeedback(view);
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                    }
                }
                else{
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }
            }

        }
    }

    /**
     * Shows each message on its own EditText when the failing view is one; otherwise it shows a
     * toast.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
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

    @Override
    public void onValidationSucceeded() {
        // Both fields are rewritten with HashUtils.normalizeDigits before the checks, so the
        // checks and the request built later read the normalized text.
        mobileInput.setText(HashUtils.normalizeDigits(mobileInput.getText().toString()));
        nationalIdInput.setText(HashUtils.normalizeDigits(nationalIdInput.getText().toString()));

        // The checks stop at the first failure and set an error on that field; startActivation
        // runs only when both pass, for example for a mobile number such as 09123456789.
        if (!NationalIdValidator.isValidNationalId(nationalIdInput.getText().toString())) {
            nationalIdInput.setError("فیلد کد ملی نامعتبر است!");
            return;
        }

        if (!mobileInput.getText().toString().startsWith("09")) {
            mobileInput.setError("فیلد تلفن همراه نا معتبر است!");
            return;
        }

        startActivation();
    }

    /**
     * Sends a fixed gethelplink request with id 5010 and customer code 0; exceptions are only
     * printed, so a failure here does not affect the screen.
     */
    public void requestHelpLink() {
        try {
            String helpReq = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";

            sendHelpLinkRequest("https://activation.example/api/activation/xmlrequest", helpReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * For play (or stop) Voice Hint
     */
    public void playOrStopHint(View view) {
        // Play or stop
        AppCompatImageView hintView = (AppCompatImageView) view;
        // When playing, stops the audio, shows the muted icon and saves hints as disabled.
        // Otherwise it plays m0.mpeg, switches the icon at once, and on completion chains m1.mpeg
        // once and saves hints as enabled.
        if(HintPlayer.getPlayer().isPlaying()) {
            HintPlayer.stopPlayer();
            hintView.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintEnabled(this.getApplicationContext(), Boolean.FALSE);
        } else {
            String hintFileName = "m0.mpeg";
            HintPlayer.playHint(this.getApplicationContext(), hintFileName, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startHintPlayback(mp);
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Play sound 2
                    if(secondHintPlayed)
                        return;

                    // The flag is set before the second clip starts, so the chain runs once for
                    // each activity instance; later plays of m0 end without m1.
                    secondHintPlayed = true;
                    HintPlayer.stopPlayer();
                    HintPlayer.playSound(ActivationActivity.this.getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            HintPlayer.getPlayer().start();
                        }
                    });
                    // Enable hint
                    HintPreferences.setHintEnabled(ActivationActivity.this.getApplicationContext(), Boolean.TRUE);
                }
            });
            hintView.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * Checks the network before validation, so an offline tap shows a toast and never reaches the
     * validator callbacks or startActivation.
     */
    public void validateForm(View view) {
        if(!isNetworkAvailable()) {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }
        validator.validate();
    }
}
