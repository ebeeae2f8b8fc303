/*
 * Runs the activation screen: it collects a mobile number and national ID, checks the device, and
 * registers the install with a remote server before moving on to SMS verification. The usual path
 * is validateForm, then the Saripaar validator, then onValidationSucceeded, then startActivation,
 * then sendActivationRequest, and finally openSmsVerify once the returned key verifies. Shared
 * fields tie these steps together: systemInfo, deviceGuid and publicKey are filled in before the
 * request XML is built, and activationXml keeps the last request so it can be passed on.
 * progressDialog is created in onCreate and must exist before startActivation, prepareOtpRequest
 * or any network callback uses it. Overlay-permission and hint-audio handling run alongside this
 * path, driven by onResume and a delayed timer.
 */
package ir.cymeno.special.dastine.activities;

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
import android.security.keystore.KeyProperties;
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
import ir.hamsaa.persiandatepicker.b;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import network.RequestCallbacks.RequestErrorListener;
import network.RequestCallbacks.RequestListener;
import network.RequestError;

import tasks.CompletedTask;
import tasks.CompletionListener;

import environment.EnvironmentChecker;

import viewpump.ViewPumpUtil;

import helpers.HintPlayer;
import helpers.NationalIdValidator;

import permission.OverlayPermissionHelper;

import datepicker.DatePickListener;
import datepicker.PickedDate;

import dialogs.ConfirmDialog;
import dialogs.InfoDialog;
import dialogs.MessageDialog;

import textutils.StringUtils;

import calendar.DateHelper;
import calendar.DateModel;

import startup.FirebaseStarter;

import security.RootDetector;

import taldabex.RequestSingleton;

import prirobex.CryptoUtil;

/**
 * Implements ValidationListener so the Validator built in onCreate can report its result back
 * here, through onValidationSucceeded or onValidationFailed.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Used both as the SharedPreferences file name and as the key inside it; isActivated reads
     * this pair and treats the stored string "3" as activated.
     */
    public static String activatedFlagKey = "USER_ACTIVATED";

    /**
     * Saripaar reads these annotations when validator.validate() runs, so the 11-character rule is
     * checked on the raw text before onValidationSucceeded normalizes the digits.
     */
    @Length(max = 11, message = "شماره تلفن همراه باید 11 رقم باشد", min = 11)
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText mobileField;
    /**
     * Like mobileField, this is checked for exactly 10 characters before normalization; the
     * stricter NationalIdValidator check runs later, in onValidationSucceeded.
     */
    @Length(max = 10, message = "کد ملی باید 10 رقم باشد", min = 10)
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText nationalIdField;
    /**
     * Set by loadOrCreatePublicKey, both inside it when an existing RSA_MASTER entry is found and
     * by the callers from its return value; the request XML embeds its encoded form.
     */
    PublicKey publicKey;
    ProgressDialog progressDialog;
    /**
     * Holds the last activation request XML built by startActivation or prepareOtpRequest, so
     * openSmsVerify can hand it on under the activationInfo key.
     */
    String activationXml;
    TextView versionLabel;
    /**
     * Cached by initSystemInfo. A null value makes getSystemInfo look in stored activation data
     * first, and an empty value blocks sending the request.
     */
    private String systemInfo;
    Validator validator;
    DateModel persianDate;
    DateHelper persianDateFormatter;
    String selectedDateText;
    String formattedDate;
    /**
     * Certificate text that verifyActivationKey passes to CryptoUtil.verifySignature; an
     * activation key the server returns is accepted only when that check passes.
     */
    public String certificatePem = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";
    /**
     * Created lazily by getSystemInfo when it has no stored sysinfo; the same GUID is then hashed
     * into sysinfo and also sent in the GUID element, so the two stay consistent within one
     * instance.
     */
    String deviceGuid;
    ConfirmDialog overlayDialog;
    /**
     * Makes onResume call requestOverlayPermission on the first resume of this instance only.
     */
    boolean permissionChecked = false;
    String providerName = "PKI";
    /**
     * Set by the first clip's completion listener in playOrStopHint, so the second clip starts
     * only once per activity instance.
     */
    boolean hintEnded = false;

    /**
     * Cancels the progress dialog before finishing so it does not outlive the activity window; the
     * null check covers a dialog that was never created.
     */
    private void goToKeyoneAndFinish() {
        Intent keyoneIntent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(keyoneIntent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Serves as a MediaPlayer callback for HintPlayer.play; it starts the player returned by
     * HintPlayer.getPlayer() rather than the argument it receives.
     */
    private static void playHint(MediaPlayer mediaPlayer) {
        MediaPlayer m = HintPlayer.getPlayer();
        m.start();
    }

    /**
     * Changes the JVM default locale and the application-level Resources configuration, so the
     * switch reaches beyond this activity; loadOrCreatePublicKey relies on calling it again to
     * restore the previous locale.
     */
    private void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // refuses to run on rooted devices and emulators
    private void checkDeviceSafety() {
        // EnvironmentChecker is built first so its isSuspicious result can join the Build-based
        // checks in a single condition below.
        try {
            EnvironmentChecker env = new EnvironmentChecker(getApplicationContext());
            String radioVersion = Build.getRadioVersion();
            new StringBuilder().append("radioVersion: ").append(radioVersion);
            String product = Build.PRODUCT;
            boolean virtualboxFlag = product.contains("vbox");
            new StringBuilder().append("Build.PRODUCT: ").append(product);
            String fingerPrint = Build.FINGERPRINT;
            boolean generisFlag = fingerPrint.endsWith("test-keys");
            new StringBuilder().append("Build.FINGERPRINT: ").append(fingerPrint);
            String hardware = Build.HARDWARE;
            boolean virtualboxHardwareIntelFlag = hardware.toLowerCase().contains("intel");
            boolean virtualboxHardwareVboxFlag = hardware.toLowerCase().contains("vbox");
            boolean virtualboxHardwareIntelVboxFlag = virtualboxHardwareIntelFlag || virtualboxHardwareVboxFlag;
            new StringBuilder().append("Build.HARDWARE: ").append(hardware);
            String manufacturer = Build.MANUFACTURER;
            boolean genymotionFlag = manufacturer.equals("Genymotion");
            new StringBuilder().append("Build.MANUFACTURER: ").append(manufacturer);
            if (env.isSuspicious() || RootDetector.isRooted(this)
                    || (radioVersion == null || radioVersion.isEmpty() || radioVersion.equals("1.0.0.0") || virtualboxHardwareIntelVboxFlag || (generisFlag && genymotionFlag) || virtualboxFlag || DeviceCheck.isUnsafe())
                    ) {
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                finish();
            }
        } catch (Exception e) {
            // An exception here, for example a null Build field hitting contains or endsWith, ends
            // the run just like a failed check, so onCreate's isFinishing test stops setup in both
            // cases.
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            finish();
        }
    }

    /**
     * Stores the result into the field, so later reads of systemInfo, and later getSystemInfo
     * calls, get this value rather than deriving a new one.
     */
    private void initSystemInfo() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        systemInfo = getSystemInfo();
    }

    /**
     * Shown when no push token is available; its button calls prepareOtpRequest, which sends the
     * activation request without a token.
     */
    private void showGoogleTokenError() {
        MessageDialog messageDialog = new MessageDialog(this, "توجه", getResources().getString(R.string.google_token_error), "متوجه شدم");
        messageDialog.getButton().setOnClickListener((v) -> {
            preventTwoClick(v);
            prepareOtpRequest();
            messageDialog.dismiss();
        });
        messageDialog.show();
    }

    /**
     * requestFocus runs right away, while showSoftInput runs 200 ms later from the view's message
     * queue. The catch blocks cover only the focus and posting calls, not the delayed Runnable.
     */
    public static void showKeyboardFor(final Context context, final EditText editText) {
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
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns false without checking any signature when system info is empty. Otherwise the key is
     * checked against the same sysinfo that initSystemInfo cached and the request carried.
     */
    private boolean verifyActivationKey(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String systemInfo = getSystemInfo();
        if (systemInfo.equals(""))
            return false;
        return CryptoUtil.verifySignature(activeKey, systemInfo, certificatePem);
    }

    /**
     * Kept as a field so requestOverlayPermission can see whether the Xiaomi dialog is already
     * showing and avoid stacking a second one.
     */
    InfoDialog dialog = null;

    /**
     * Runs once per instance, from onResume. Every exception is swallowed, so a failure here
     * leaves the activation flow unaffected.
     */
    private void requestOverlayPermission() {

        try {
            // Lower-casing with Locale.ROOT keeps the comparison independent of the current
            // default locale, which setAppLocale may have changed.
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if ((dialog == null) || (!dialog.isShowing())) {

                        // Targets the MIUI permission editor screen for this package; it opens
                        // only when the dialog button is tapped.
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        dialog = new InfoDialog(this, "درخواست اجازه دسترسی",
                                "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:"
                                        + "\n"
                                        + " "
                                        + "\n"
                                        + "- Display pop-up windows while running in the background"
                                        + "\n"
                                        + "- Display popup window"
                                ,
                                "باز کردن تنظیمات");

                        (dialog.getButton()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.preventDoubleClick(view);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The bundle holds license, email, customer code, URL and the request XML. Finishing
     * afterwards removes the activation screen from the back stack.
     */
    private void openSmsVerify(String license, String email, String customerCode, String url) {
        Intent intent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("license", license);
        bundle.putSerializable("email", email);
        bundle.putSerializable("customerCode", customerCode);
        bundle.putSerializable("url", url);
        // activationXml is the request most recently built by startActivation or
        // prepareOtpRequest.
        bundle.putSerializable("activationInfo", activationXml);
        intent.putExtras(bundle);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Retry path from the token-error dialog. It repeats the key loading and XML building of
     * startActivation, minus the token lookup and overlay check, and it expects progressDialog to
     * exist already.
     */
    private void prepareOtpRequest() {
        try {
            publicKey = loadOrCreatePublicKey();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }

        // loadOrCreatePublicKey returns null on any internal failure, and also when RSA_MASTER
        // exists without a private key entry; either way the user sees a key error and nothing is
        // sent.
        if (publicKey == null) {
            progressDialog.cancel();
            StyleableToast.makeText(
                    this,
                    "خطا در تولید کلید!",
                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }

        // Values are joined into the XML exactly as they are; the token part joins the null
        // literal, so that element holds the text null.
        String activation = "<request>\n" +
                "\t<application>8</application>\n" +
                "\t<action>activation</action>\n" +
                "\t<customercode>10320894878</customercode>\n" +
                "\t<body>\n" +
                "\t\t<email></email>\n" +
                "\t\t<sysinfo>" +
                this.systemInfo + "</sysinfo>\n" +
                "\t\t<googletoken>" + null + "</googletoken>\n" +
                "\t\t<GUID>" + deviceGuid + "</GUID>\n" +
                "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                "\t\t<nationalid>" + nationalIdField.getText().toString() + "</nationalid>\n" +
                "\t\t<tel>" + mobileField.getText().toString() + "</tel>\n" +
                "\t\t<birthdate>" + "" + "</birthdate>\n" +
                "\t\t<otprequired>True</otprequired>\n" +
                "\t</body>\n" +
                "</request>";
        activationXml = activation;
        new StringBuilder().append("Activation: ").append(activation);
        // sysinfo is already in the XML, so this check only decides whether the request goes out.
        // An empty value stops it with a message asking the user to grant permissions.
        if ((systemInfo == null) || (systemInfo.isEmpty())) {
            progressDialog.cancel();
            StyleableToast.makeText(
                    this,
                    "لطفا دسترسی های درخواست شده را اعطا بفرمایید.",
                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            try {
                sendActivationRequest("3", activation);
            } catch (UnsupportedEncodingException e) {
                progressDialog.cancel();
                e.printStackTrace();
            }
        }
    }

    /**
     * Lookup order: the cached field, then the sysinfo element of stored activation data, then a
     * fresh hash of deviceGuid. A value found in storage is written to the field, but a derived
     * one is not; callers such as initSystemInfo keep it.
     */
    private String getSystemInfo() throws NoSuchAlgorithmException {
        String sysInfo = systemInfo;
        // Only a null field triggers the lookup; an empty cached string is returned as is, and
        // callers treat it as missing.
        if (sysInfo == null) {
            String fileName = StorageUtils.readActivationData(this);
            String temp = StringUtils.extractBetween(fileName, "<sysinfo>", "</sysinfo>");
            systemInfo = temp;
            if (systemInfo != null) {
                return systemInfo;
            }
            // no stored system info: derive it from the device GUID
            if (deviceGuid == null || deviceGuid.equals("")) {
                // A GUID created here lives only in this instance's field, so a new instance with
                // no stored data derives a different sysinfo.
                deviceGuid = UUID.randomUUID().toString();
            }
            // The GUID is encoded as UTF-16LE bytes, so each character gives two bytes; a
            // 36-character UUID string gives 72 input bytes to CryptoUtil.digest.
            sysInfo = CryptoUtil.encode(CryptoUtil.digest(deviceGuid.getBytes(StandardCharsets.UTF_16LE), 0, deviceGuid.getBytes(StandardCharsets.UTF_16LE).length));
        }
        return sysInfo;
    }

    /**
     * getEncoded on a java.security PublicKey gives its standard encoded form (X.509
     * SubjectPublicKeyInfo for RSA keys), which CryptoUtil.encode turns into text for the
     * publickey element.
     */
    public static String encodePublicKey(PublicKey pubKey) {
        String pubKeyString = CryptoUtil.encode(pubKey.getEncoded());
        return pubKeyString;
    }

    /**
     * Calls isActivated for its side-free check; the result is discarded.
     */
    private void checkActivation() {
        isActivated();
    }

    /**
     * Disables the view for 500 ms so a fast second tap cannot start the same action twice;
     * re-enabling is posted to the view's own queue.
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
     * Main activation path, started by onValidationSucceeded. It checks overlay permission, caches
     * system info, fetches the Firebase token, loads or creates the RSA key, builds the request
     * XML and posts it. Every exit before sending cancels the progress dialog.
     */
    public void startActivation() {
        try {
            // checkOverlayPermission returns false after showing its dialog; the user must grant
            // the permission and submit again.
            if (!checkOverlayPermission())
                return;

            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();
            // Must run before the XML is built, because the sysinfo element reads the field
            // directly rather than calling getSystemInfo.
            initSystemInfo();
            // The token is read synchronously; a missing token sends the user to
            // showGoogleTokenError instead of failing outright.
            String googleToken = FirebaseInstanceId.getInstance().getToken();
            new StringBuilder().append("Google token: ").append(googleToken);
            if ((googleToken == null) || (googleToken == "")) {
                progressDialog.cancel();
                StyleableToast.makeText(this, "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                showGoogleTokenError();
                return;
            } else {
                StyleableToast.makeText(this, "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
            }
            new StringBuilder().append("Google Token: ").append(googleToken);
            try {
                // The many catch blocks here only print; loadOrCreatePublicKey itself turns
                // failures into a null return, so the null check below is what actually guards
                // this step.
                publicKey = loadOrCreatePublicKey();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (UnrecoverableEntryException e) {
                e.printStackTrace();
            }

            if (publicKey == null) {
                progressDialog.cancel();
                StyleableToast.makeText(
                        this,
                        "خطا در تولید کلید!",
                        Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }

            // Same layout as in prepareOtpRequest, except that this version carries the real push
            // token. The customer code must match the one openSmsVerify forwards after success.
            String activation = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>10320894878</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" +
                    this.systemInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                    "\t\t<GUID>" + deviceGuid + "</GUID>\n" +
                    "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + nationalIdField.getText().toString() + "</nationalid>\n" +
                    "\t\t<tel>" + mobileField.getText().toString() + "</tel>\n" +
                    "\t\t<birthdate>" + "" + "</birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";

            activationXml = activation;
            new StringBuilder().append("Activation: ").append(activation);
            // An empty systemInfo stops the send with a permission message, even though the XML
            // was already built.
            if ((systemInfo == null) || (systemInfo.isEmpty())) {
                progressDialog.cancel();
                StyleableToast.makeText(
                        this,
                        "لطفا دسترسی های درخواست شده را اعطا بفرمایید.",
                        Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            } else {
                try {
                    sendActivationRequest("https://activation-server.example/api/activation/xmlrequest", activation);
                } catch (UnsupportedEncodingException e) {
                    progressDialog.cancel();
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Any other failure, including an exception from initSystemInfo or the Firebase call,
            // ends here with the progress dialog cancelled and a generic error toast.
            progressDialog.cancel();
            StyleableToast.makeText(
                    this,
                    "خطا در فرایند اعطای مجوز",
                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Uses the connectivity service's active network; a missing network, one that is not available
     * or not connected, or any exception all give false.
     */
    public boolean isNetworkAvailable() {
        try {
            Context ctx = getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            boolean aviable = info != null && info.isAvailable() && info.isConnected();
            return aviable;
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * When nothing is stored, getString returns null and the equals call throws; the empty catch
     * then leaves flag false, so a missing value reads as not activated.
     */
    public boolean isActivated() {
        boolean flag = false;
        try {
            SharedPreferences activatedFlag = getSharedPreferences(activatedFlagKey, 0);
            String activated = activatedFlag.getString(activatedFlagKey, null);
            flag = activated.equals("3");
        } catch (Exception e) {
        }
        return flag;
    }

    public int padTwoDigits(int num) {
        if (num < 10) {
            String num2 = Integer.toString(num);
            String padded = "0" + num2;
            return Integer.parseInt(padded);
        }
        return num;
    }

    /**
     * Returns the public half of the RSA_MASTER key in AndroidKeyStore, creating it when the alias
     * is absent. Every failure inside the try is caught and returns null, which callers check.
     * Each return path, including the catch, restores the locale saved in prev.
     */
    public PublicKey loadOrCreatePublicKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, KeyStoreException, CertificateException, IOException,
            UnrecoverableEntryException {
        Locale prev = Locale.getDefault();
        try {
            // the key store is accessed under the English locale
            setAppLocale(Locale.ENGLISH);
            PublicKey rsaPublicKey = null;
            // keyStore.load(null) is required before the AndroidKeyStore provider can list aliases
            // or read entries.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliasEnumeration = keyStore.aliases();
            boolean hasMaster = false;
            while (aliasEnumeration.hasMoreElements()) {
                String alias = (String) aliasEnumeration.nextElement();
                new StringBuilder().append("Alias: ").append(alias);
                // Only the RSA_MASTER alias matters; other aliases are skipped.
                if (alias.equals("RSA_MASTER")) {
                    KeyStore.Entry entry = keyStore.getEntry("RSA_MASTER", null);
                    // If the alias exists but is not a private key entry, hasMaster is set and the
                    // method later returns null rather than generating a key over it.
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        hasMaster = true;
                        continue;
                    }
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    // The public key comes from the entry's certificate and is also stored
                    // straight into the publicKey field.
                    publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                    KeyPair keyPair = new KeyPair(publicKey, privateKey);
                    setAppLocale(prev);
                    return publicKey;
                }
            }
            if (hasMaster) {
                setAppLocale(prev);
                return null;
            }

            // Generation happens only when no RSA_MASTER alias was found.
            final KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore");
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            // Creates a 1024-bit RSA pair under RSA_MASTER with a self-signed certificate whose
            // validity runs from now to one year ahead.
            kpg.initialize(new KeyPairGeneratorSpec.Builder(getApplicationContext())
                    .setAlias("RSA_MASTER")
                    .setKeySize(1024)
                    .setSubject(new X500Principal("CN=RSA_MASTER"))
                    .setSerialNumber(BigInteger.valueOf(1337))
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build());
            KeyPair kp = kpg.generateKeyPair();
            setAppLocale(prev);
            PrivateKey privateKey = kp.getPrivate();
            rsaPublicKey = kp.getPublic();
            return rsaPublicKey;
        } catch (Exception e) {
            // Restoring the locale here keeps an exception from leaving the app on English
            // resources.
            setAppLocale(prev);
            e.toString();
        }
        return null;
    }

    /**
     * Returns false only right after showing the overlay-permission dialog. If the system already
     * reports the permission granted, any leftover dialog is dismissed and the method returns
     * true.
     */
    public boolean checkOverlayPermission() {
        // Settings.canDrawOverlays is checked as well as OverlayPermissionHelper.isGranted; the
        // dialog appears only when both say no.
        if (OverlayPermissionHelper.isRequired() && !OverlayPermissionHelper.isGranted(this)) {
            if (!Settings.canDrawOverlays(this)) {
                if ((overlayDialog == null) || (!overlayDialog.isShowing())) {
                    overlayDialog = new ConfirmDialog(this,
                            "درخواست اجازه دسترسی",
                            "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                            "انصراف", "باز کردن تنظیمات"
                    );
                    (overlayDialog.getConfirmButton()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            preventTwoClick(view);
                            OverlayPermissionHelper.openSettings(ActivationActivity.this);
                            overlayDialog.dismiss();
                        }
                    });
                    (overlayDialog.getCancelButton()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            preventTwoClick(view);
                            overlayDialog.dismiss();
                        }
                    });
                    overlayDialog.show();
                    return false;
                }
            } else {
                if (overlayDialog != null)
                    overlayDialog.dismiss();
            }
        }
        return true;
    }

    /**
     * Fire-and-forget POST whose only effect is saving a help link in HintPreferences when the
     * response code is success. Network errors are ignored.
     */
    public void sendHelpLinkRequest(String url, final String requestData) throws UnsupportedEncodingException {
        // Method 1 is Volley's POST constant; the XML travels as a form parameter named
        // requestdata rather than as the raw body.
        StringRequest request = new StringRequest(1, url,
                new RequestListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The Java literal holds backslashes, so the marker matches only
                            // responses whose quotes arrive escaped, such as <code
                            // id=\"0\">success</code>.
                            String code = StringUtils.extractBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if ((code != null) && (code.equals("success"))) {
                                String helpLink = StringUtils.extractBetween(response, "<link>", "</link>");
                                HintPreferences.saveHelpLink(getApplicationContext(), helpLink);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new RequestErrorListener() {
                    @Override
                    public void onError(RequestError error) {
                    }
                }) {
            @Override
            protected Map<String, String> OooOOOO() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        // RequestSingleton's shared queue runs the request; the listeners fire later, possibly
        // after this activity has finished.
        RequestSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Posts the activation XML. On a success code with a verified key, it saves the raw response
     * and moves to SMS verification. A success code with a key that fails verification shows an
     * invalid-customer toast. Any other code shows the server's code text in a toast and a dialog.
     */
    public void sendActivationRequest(String url, final String requestData) throws UnsupportedEncodingException {
        new StringBuilder().append("Activation request:").append(url);
        StringRequest activationRequest = new StringRequest(1, url,
                new RequestListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Runs first in every response, so the dialog is gone whichever branch
                        // follows, even when parsing throws.
                        progressDialog.cancel();
                        new StringBuilder().append("Activation Response: ").append(response);
                        try {
                            // The same escaped-quote marker as in sendHelpLinkRequest; a missing
                            // marker gives a code that is not success, which takes the failure
                            // branch.
                            String code = StringUtils.extractBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if ((code != null) && (code.equals("success"))) {
                                String activeKey = StringUtils.extractBetween(response, "<activekey>", "</activekey>");
                                String license = StringUtils.extractBetween(response, "<license>", "</license>");
                                new StringBuilder().append("activekey: ").append(activeKey);
                                // The response is stored and the next screen opened only after the
                                // key verifies against the device's sysinfo and the embedded
                                // certificate.
                                if (verifyActivationKey(activeKey)) {
                                    // store the activation response
                                    StorageUtils.saveActivationData(response, ActivationActivity.this);
                                    StyleableToast.makeText(
                                            ActivationActivity.this,
                                            "مجوز با موفقیت تایید شد",
                                            Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                                    // The email is empty, and the same URL the request was posted
                                    // to is forwarded.
                                    openSmsVerify(license, "", "10320894878", url);
                                } else
                                    StyleableToast.makeText(
                                            ActivationActivity.this,
                                            "کد مشتری نامعتبر است",
                                            Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                            } else {
                                //activation failed...
                                code = StringUtils.extractBetween(response, "<code ", "</code>");
                                // Strips backslashes, then quotes, then turns > into a space. For
                                // example, id=\"12\">Bad request becomes id=12 Bad request. A
                                // response without a code element makes code null, so replaceAll
                                // throws and the outer catch shows the generic error toast.
                                code = code.replaceAll("\\\\", "");
                                code = code.replaceAll("\"", "");
                                code = code.replaceAll(">", " ");
                                StyleableToast.makeText(
                                        ActivationActivity.this,
                                        "خطا در فرایند بررسی مجوز" + "\r\n" + code,
                                        Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

                                MessageDialog messageDialog = new MessageDialog(ActivationActivity.this, "پایان فرایند", code, "متوجه شدم");
                                (messageDialog.getButton()).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preventTwoClick(view);
                                        messageDialog.dismiss();
                                    }
                                });
                                messageDialog.show();
                            }

                        } catch (Exception e) {
                            StyleableToast.makeText(
                                    ActivationActivity.this,
                                    "خطا در فرایند بررسی مجوز",
                                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                },
                new RequestErrorListener() {
                    @Override
                    public void onError(RequestError error) {
                        // The error listener also cancels the progress dialog, so the screen is
                        // not left blocked when the network call fails.
                        progressDialog.cancel();
                        StyleableToast.makeText(
                                ActivationActivity.this,
                                "خطا در فرایند بررسی مجوز" + "\r\n" + error.getMessage(),
                                Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        new StringBuilder().append("error: ").append(error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> OooOOOO() {
                // Supplies the single form field requestdata carrying the XML; both request
                // methods in this class share this shape.
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        new StringBuilder().append("Activation Request: ").append(requestData);
        RequestSingleton.getInstance(this).addToRequestQueue(activationRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode is set before super.onCreate so the activity inflates with the light
        // theme from the start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        // The font interceptor is installed before setContentView so the layout's text views are
        // inflated with the configured font.
        ViewPumpUtil.init(ViewPumpUtil.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_activation);


        // When this activity is not the root of its task, it finishes at once, so a second copy
        // launched on top of an existing task does not run the setup.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // checkDeviceSafety may call finish; the isFinishing test stops setup here instead of
        // going on to build dialogs for a closing activity.
        checkDeviceSafety();
        if (isFinishing()) return;

        // Created before anything that might cancel or show it: goToKeyoneAndFinish,
        // startActivation and the network callbacks.
        progressDialog = new ProgressDialog(this);

        mobileField = (EditText) findViewById(R.id.txtmobileNo);
        // A tap on a non-empty field selects all of its text, so the next keystroke replaces the
        // whole value.
        mobileField.setOnClickListener((v) -> {
            if (!mobileField.getText().toString().isEmpty()) {
                mobileField.setSelection(0, mobileField.getText().length());
            }
        });
        nationalIdField = (EditText) findViewById(R.id.txtNationalId);
        nationalIdField.setOnClickListener((v) -> {
            if (!nationalIdField.getText().toString().isEmpty()) {
                nationalIdField.setSelection(0, nationalIdField.getText().length());
            }
        });

        // The Validator inspects this activity's annotated fields; they must be assigned, as they
        // are just above, before validate() runs.
        validator = new Validator(this);
        validator.setValidationListener(this);

        versionLabel = (TextView) findViewById(R.id.lblVersion);

        // Neither branch returns, so the date-picker setup, help-link request and hint timer below
        // run whether or not the user is activated.
        if (isActivated()) {
            //go to the mkeyone activity
            goToKeyoneAndFinish();
        } else {
            versionLabel.setText("Version: 2.10.2-47");

            try {
                initSystemInfo();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Notification channels exist only from Android O; the channel uses low importance.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.

                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
            // Walks the launch extras and builds text for each key and value; nothing else reads
            // them.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    new StringBuilder().append("Key: ").append(key).append(" Value: ").append(value);
                }
            }

            try {
                // Firebase is initialized before FirebaseMessaging.getInstance is used. Any
                // exception in this block is swallowed, so setup continues without the topic
                // subscription.
                FirebaseStarter.initialize(getApplicationContext());
                // Subscribes to the weather topic and toasts whether the subscription succeeded,
                // using the success style in both cases.
                FirebaseMessaging.getInstance().subscribeToTopic("weather")
                        .addOnCompleteListener(new CompletionListener<Void>() {
                            @Override
                            public void onComplete(CompletedTask<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }

                                String token = providerName;
                                StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            }
                        });
            } catch (Exception e) {
                e.toString();
            }
        }

        // persianDate and persianDateFormatter must exist before the listener below can fire,
        // since onDateSelected writes into them.
        persianDate = new DateModel();
        persianDateFormatter = new DateHelper();
        new b(ActivationActivity.this)
                .OooOOO("تأیید")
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
                    public void onDateSelected(PickedDate y) {
                        int year = y.getYear();
                        int month = y.getMonth();
                        int day = y.getDay();
                        // Builds zero-padded text: year 1365, month 3, day 7 gives 1365/03/07.
                        selectedDateText = year + "/" + ((month < 10) ? ("0" + month) : month) + "/" + ((day < 10) ? ("0" + day) : day);
                        persianDate.setYear(year);
                        persianDate.setMonth(padTwoDigits(month));
                        persianDate.setDay(padTwoDigits(day));
                        persianDateFormatter.setDate(persianDate);
                        formattedDate = persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDay();
                        // After a date is picked, focus and the soft keyboard move to the mobile
                        // field.
                        showKeyboardFor(ActivationActivity.this, mobileField);

                    }
                });
        // Runs the activation check again; its result is discarded.
        checkActivation();
        try {
            // The help link is requested on every start, activated or not; only the success branch
            // of its response stores anything.
            requestHelpLink();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //delayed play hint...
        AppCompatImageView hintButton = findViewById(R.id.ivPlayHint);
        // The icon reflects the saved hint preference before any audio plays.
        if (!HintPreferences.isHintEnabled(getApplicationContext())) {
            hintButton.setImageResource(R.drawable.volume_off);
        }

        // Two seconds after setup, a simulated tap starts the hint if the saved preference allows
        // it and the layout is still attached.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // versionLabel's attachment serves as a check that the activity's views are still
                // on screen; after finishing, the tap is skipped.
                if (versionLabel.isAttachedToWindow()) {
                    if (HintPreferences.isHintEnabled(getApplicationContext())) {
                        hintButton.performClick();
                        HashUtils.animateView(hintButton);
                    }
                }
            }
        }, 2000);
    }

    /**
     * Releases the shared hint player so audio does not continue after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HintPlayer.release();
    }

    /**
     * Releasing on pause as well stops the hint when the user leaves the screen, not only when it
     * is destroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        HintPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * On the first resume it shows the Xiaomi dialog once. On every resume it re-checks overlay
     * permission, so a return from the settings screen either dismisses the old dialog or shows it
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // permissionChecked is set before the call, so the Xiaomi prompt is not repeated on later
        // resumes even if it throws.
        if (!permissionChecked) {
            permissionChecked = true;
            requestOverlayPermission();
        }

        // Same checks as checkOverlayPermission, but nothing is returned; the isShowing test keeps
        // repeated resumes from stacking dialogs.
        if (OverlayPermissionHelper.isRequired() && !OverlayPermissionHelper.isGranted(this)) {
            if (!Settings.canDrawOverlays(this)) {
                if ((overlayDialog == null) || (!overlayDialog.isShowing())) {
                    overlayDialog = new ConfirmDialog(this,
                            "درخواست اجازه دسترسی",
                            "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                            "انصراف", "باز کردن تنظیمات"
                    );
                    (overlayDialog.getConfirmButton()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashUtils.preventDoubleClick(view);
                            OverlayPermissionHelper.openSettings(ActivationActivity.this);
                            overlayDialog.dismiss();
                        }
                    });
                    (overlayDialog.getCancelButton()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashUtils.preventDoubleClick(view);
                            overlayDialog.dismiss();
                        }
                    });

                    overlayDialog.show();
                }
            } else {
                if (overlayDialog != null)
                    overlayDialog.dismiss();
            }
        }
    }

    /**
     * Field errors are attached to the EditText inline; errors tied to other kinds of view fall
     * back to a toast.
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

    /**
     * Called by the Validator once the annotation rules pass. It rewrites both fields with
     * normalized digits, so the XML later reads the normalized text. It then applies the national
     * ID checksum and the 09 prefix rule before starting activation.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            // The normalized text is written back into the field, because startActivation and
            // prepareOtpRequest read the fields, not local copies.
            mobileField.setText(HashUtils.normalizeDigits(mobileField.getText().toString()));
            nationalIdField.setText(HashUtils.normalizeDigits(nationalIdField.getText().toString()));
            // The checks run in order and stop at the first failure, so one submit shows at most
            // one of these two errors.
            if (!NationalIdValidator.isValid(nationalIdField.getText().toString())) {
                nationalIdField.setError("فیلد کد ملی نامعتبر است!");
            } else if (!mobileField.getText().toString().startsWith("09")) {
                mobileField.setError("فیلد تلفن همراه نا معتبر است!");
            } else {
                // Reached only when the 10-character ID passes NationalIdValidator and the
                // 11-character mobile starts with 09.
                startActivation();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both declared exceptions are caught inside, so a caller never sees them; failures are only
     * printed.
     */
    public void requestHelpLink() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            // A fixed request with customer code 0, needing no device or user data, so it can be
            // sent before activation.
            String linkRequestXml = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";

            new StringBuilder().append("Manual: ").append(linkRequestXml);
            try {
                sendHelpLinkRequest("https://activation-server.example/api/activation/xmlrequest", linkRequestXml);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the hint audio and keeps the icon and the saved preference in step. Stopping turns
     * the preference off at once. Starting plays m0.mpeg, then m1.mpeg once through the completion
     * listener, and the preference is turned back on only when the first clip completes.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView playButton = (AppCompatImageView) view;
        // Whether the hint is playing is taken from the shared player, not from the icon state.
        if (HintPlayer.getPlayer().isPlaying()) {
            HintPlayer.stop();
            playButton.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintEnabled(getApplicationContext(), false);
        } else {
            // playHint handles the prepared callback, so playback begins once HintPlayer has
            // prepared m0.mpeg.
            HintPlayer.play(getApplicationContext(), "m0.mpeg", ActivationActivity::playHint, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // the follow-up hint is played only once
                    if (hintEnded)
                        return;
                    hintEnded = true;
                    HintPlayer.stop();
                    // The second clip is started from its own prepared callback, after stop has
                    // reset the shared player.
                    HintPlayer.playNext(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            HintPlayer.getPlayer().start();
                        }
                    });
                    HintPreferences.setHintEnabled(getApplicationContext(), true);
                }
            });

            playButton.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * Entry point for the submit button. With no connected network it only shows a toast;
     * otherwise validate() leads to one of the two validation callbacks.
     */
    public void validateForm(View v) {
        if (isNetworkAvailable()) {
            validator.validate();
        } else {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

}
