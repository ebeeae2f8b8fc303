/*
 * Runs the first-launch activation screen. It rejects rooted, hooked or emulated devices, collects
 * a national ID and a mobile number, and posts an XML activation request with Volley. Saripaar
 * validation leads to startActivation, which gathers a Firebase token, an RSA public key from the
 * Android key store and the device identifier in sysInfo, then builds activationRequestXml. The
 * server reply is accepted only when its active key verifies against the embedded certificate; the
 * reply is then stored and the flow moves to SMS verification with the same request XML. Users who
 * are already activated go straight to the main screen, and spoken hints and overlay-permission
 * prompts run beside the form.
 */
package ir.lorsavio.special.dastine.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.selviro.special.dastine.R;
import ir.co.quaberex.dastine.MKeyoneActivity;
import ir.co.quaberex.dastine.SMSVerifyActivity;
import ir.co.quaberex.dastine.util.DeviceCheck;
import ir.co.quaberex.dastine.util.HashUtils;
import ir.co.quaberex.dastine.util.HintPreferences;
import ir.co.quaberex.dastine.util.StorageUtils;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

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

import environment.EnvironmentChecker;

import integrity.HookDetector;

import helpers.HintPlayer;
import helpers.NationalIdValidator;

import permission.OverlayPermissionHelper;

import datepicker.PickedDate;
import datepicker.DatePickListener;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;
import dialogs.InfoDialog;

import startup.FirebaseStarter;

import textutil.StringUtils;

import dates.DateModel;
import dates.DateHelper;

import taldabex.RequestSingleton;

import prirobex.CryptoUtil;

/**
 * Saripaar validation listener. A submission always goes from validateForm to validator.validate()
 * and then to exactly one of the two validation callbacks below.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Filled by the date picker callback. DateHelper converts it in place, and the converted parts
     * are joined into dateText.
     */
    DateModel dateModel;
    /**
     * Holds the last request built by startActivation or requestActivation. goToSmsVerify forwards
     * it as "activationInfo", so it must be the request that produced the license being passed on.
     */
    String activationRequestXml;
    DateHelper dateController;
    String selectedDate;
    String dateText;
    /**
     * A random UUID created on first need in getSysInfo and sent as the GUID element. When the
     * device identifier is computed from scratch it is derived from this value.
     */
    String guid;
    /**
     * Created in onCreate only after the security check passes. Many later paths cancel it without
     * a null check, so they depend on onCreate having reached that point.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by checkOverlayPermission and onResume, so neither opens a second overlay dialog on
     * top of one that is already showing.
     */
    ConfirmDialog permissionDialog;
    /**
     * Set from getOrCreateKey. Its encoded form goes into the publickey element of each activation
     * request.
     */
    PublicKey publicKey;
    TextView versionLabel;
    /**
     * Serves both as the SharedPreferences file name and as the key inside that file; see
     * isActivated.
     */
    public static String userActivatedKey = "USER_ACTIVATED";
    /**
     * Certificate text passed to CryptoUtil.verifySignature in verifyActiveKey. A server active
     * key is accepted only if it verifies against this certificate and the current sysInfo.
     */
    public String serverCertificate = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";
    Validator validator;
    /**
     * Saripaar rules: the field must be non-empty and exactly 10 characters long. The checksum
     * test comes later, in onValidationSucceeded.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    EditText nationalIdField;
    /**
     * Must be exactly 11 characters. The "09" prefix is checked separately in
     * onValidationSucceeded.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    EditText mobileField;
    /**
     * Set on the first completion of the opening hint clip and never cleared in this class. Only
     * one completion per activity instance chains on to the second clip.
     */
    boolean hintEnded;
    /**
     * Kept so requestMiuiPermission can skip building a new dialog while one is still showing.
     */
    InfoDialog miuiDialog = null;

    /**
     * Opens the main screen, cancels any progress dialog and finishes this activity, so Back does
     * not return to activation.
     */
    private void goToMain() {
        startActivity(new Intent(getApplicationContext(), MKeyoneActivity.class));
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        finish();
    }

    /**
     * Used as the on-prepared callback in playOrStopHint. It starts the shared HintPlayer
     * instance, not the player passed in as the argument.
     */
    private static void startPlayback(final MediaPlayer player) {
        HintPlayer.getPlayer().start();
    }

    /**
     * Sets the JVM default locale and also the locale in the app resources' configuration.
     * getOrCreateKey uses it to switch to English for key store work and to switch back
     * afterwards.
     */
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        android.content.res.Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void checkDeviceSecurity() {
        try {
            EnvironmentChecker environmentChecker = new EnvironmentChecker(getApplicationContext());
            boolean hasRooted = environmentChecker.isRooted();
            boolean isXposedInstalled = HookDetector.isHookDetected(this);
            String radioVersion = Build.getRadioVersion();
            boolean isRunningOnEmulator = Build.PRODUCT.contains("vbox");
            boolean isDebugBuild = Build.FINGERPRINT.endsWith("test-keys");
            boolean isRunningOnEmulator2 = (Build.HARDWARE.toLowerCase().contains("intel")) || (Build.HARDWARE.toLowerCase().contains("vbox"));
            boolean isGenymotionEmulator = (isDebugBuild && Build.MANUFACTURER.equals("Genymotion"));
            if (hasRooted || isXposedInstalled || (radioVersion == null || radioVersion.isEmpty()) || radioVersion.equals("1.0.0.0") || isRunningOnEmulator2 || isGenymotionEmulator || isRunningOnEmulator || DeviceCheck.isUnsafeDevice())
            {
                StyleableToast.makeText(this,getString(R.string.execution_error), Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StyleableToast.makeText(this,"امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
            finish();
        }
    }

    /**
     * Stores the getSysInfo result in the sysInfo field. Both the request XML and the
     * empty-identifier guard read that field, so this must run before either of them.
     */
    private void initSysInfo() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        sysInfo = getSysInfo();
    }

    /**
     * Shown when no Firebase token is available. Pressing OK retries through requestActivation,
     * which sends a request whose googletoken element holds the text null.
     */
    private void showGoogleTokenError() {
        MessageDialog hintDialog;
        hintDialog = new MessageDialog(this,
                "توجه", getResources().getString(R.string.google_token_error),
                "متوجه شدم");
        hintDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preventTwoClick(view);
                requestActivation();
                hintDialog.dismiss();
            }
        });
        hintDialog.show();
    }

    /**
     * Focus is requested immediately. The soft keyboard is requested 200 ms later, posted on the
     * field's own message queue. Any exception is only logged.
     */
    public static void showKeyboardFor(final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Reads the device identifier through getSysInfo, which returns the cached field when it is
     * set. An empty identifier fails at once; otherwise the result is whatever
     * CryptoUtil.verifySignature reports for the key, the identifier and the embedded certificate.
     */
    private boolean verifyActiveKey(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String sysInfo = getSysInfo();
        if (sysInfo.equals("")) {
            return false;
        }
        return CryptoUtil.verifySignature(activeKey, sysInfo, serverCertificate);
    }

    /**
     * Runs only for one manufacturer, compared in lower case under the root locale, and only on
     * API 23 or later. It builds an intent for that vendor's permission editor, pointed at this
     * package, and shows an InfoDialog whose action button opens it. Every exception is swallowed.
     * onResume calls this once per activity instance.
     */
    private void requestMiuiPermission() {
        try {

            if ("xiaomi".equals(android.os.Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (miuiDialog == null || !miuiDialog.isShowing()) {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", this.getPackageName());
                        miuiDialog = new InfoDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" + "\n" + " " + "\n" + "- Display pop-up windows while running in the background" + "\n" + "- Display popup window",
                                "باز کردن تنظیمات");
                        miuiDialog.getActionButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.disableBriefly(view);
                                startActivity(intent);
                                miuiDialog.dismiss();
                            }
                        });
                        miuiDialog.show();
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Every value travels as a Serializable bundle extra under a fixed key, so SMSVerifyActivity
     * must read the same key names.
     */
    private void goToSmsVerify(String license, String email, String customerCode, String url) {
        Intent smsVerify = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("license", license);
        bundle.putSerializable("email", email);
        bundle.putSerializable("customerCode", customerCode);
        bundle.putSerializable("url", url);
        bundle.putSerializable("activationInfo", activationRequestXml);
        smsVerify.putExtras(bundle);
        startActivity(smsVerify);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        finish();
    }

    /**
     * Retry path from the token error dialog. It repeats startActivation's key, request and send
     * steps but skips the overlay check and the token, and it does not show the progress dialog
     * again.
     */
    private void requestActivation() {
        try {
            // getOrCreateKey catches its own exceptions and returns null. The null test below is
            // therefore what stops a failed key lookup; these catch blocks only log.
            publicKey = getOrCreateKey();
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
            StyleableToast.makeText(this,"خطا در تولید کلید!",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
            return;
        }
        // Only the national ID and the phone number are HTML-escaped. sysInfo, guid and the Base64
        // public key go in unchanged, the customer code is the literal CUSTOMER_CODE, and
        // otprequired is always True.
        activationRequestXml =
                "<request>\n" +
                        "\t<application>8</application>\n" +
                        "\t<action>activation</action>\n" +
                        "\t<customercode>CUSTOMER_CODE</customercode>\n" +
                        "\t<body>\n" +
                        "\t\t<email></email>\n" +
                        "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                        "\t\t<googletoken>" + null + "</googletoken>\n" +
                        "\t\t<GUID>" + guid + "</GUID>\n" +
                        "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                        "\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdField.getText().toString()) + "</nationalid>\n" +
                        "\t\t<tel>" + TextUtils.htmlEncode(mobileField.getText().toString()) + "</tel>\n" +
                        "\t\t<birthdate></birthdate>\n" +
                        "\t\t<otprequired>True</otprequired>\n" +
                        "\t</body>\n" +
                        "</request>";
        // An empty identifier blocks sending and asks the user to grant permissions. The XML above
        // has still been built and stored in activationRequestXml.
        if (sysInfo == null || sysInfo.isEmpty()) {
            progressDialog.cancel();
            StyleableToast.makeText(this,"لطفا دسترسی های درخواست شده را اعطا بفرمایید.",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
        } else {
            try {
                var url = "https://activation.vendor.example/api/activation/xmlrequest";
                sendActivationRequest(url, activationRequestXml);
            } catch (UnsupportedEncodingException e1) {
                progressDialog.cancel();
                e1.printStackTrace();
            }
        }
    }

    /**
     * Resolution order: a cached field value wins. Next comes the sysinfo element of stored
     * activation data, which is cached. Failing both, a guid is created if needed, its UTF-16LE
     * bytes are hashed and the encoded hash is returned without caching, which is why initSysInfo
     * assigns the result. Example: a 36-character UUID gives 72 bytes, and all 72 are hashed from
     * offset 0.
     */
    private String getSysInfo() throws NoSuchAlgorithmException {
        if (sysInfo == null) {
            var text = StorageUtils.readActivationData(this);
            sysInfo = StringUtils.between(text, "<sysinfo>", "</sysinfo>");
            if (sysInfo != null)
                return sysInfo;
            if (guid == null || guid.equals("")) {
                guid = UUID.randomUUID().toString();
            }
            var guidHashed = CryptoUtil.hash(
                    guid.getBytes(StandardCharsets.UTF_16LE),
                    0,
                    guid.getBytes(StandardCharsets.UTF_16LE).length);
            return CryptoUtil.encode(guidHashed);
        }
        return sysInfo;
    }

    /**
     * Encodes the key's standard encoded form, which for a public key is its X.509
     * SubjectPublicKeyInfo bytes, using CryptoUtil.
     */
    public static String encodePublicKey(PublicKey key) {
        return CryptoUtil.encode(key.getEncoded());
    }

    /**
     * Discards the result of isActivated; the call only reads the stored flag.
     */
    private void checkSavedStatus() {
        isActivated();
    }

    /**
     * Disables the view for 500 ms so a fast second tap is ignored. Re-enabling is posted on the
     * view's own queue.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        },500);
    }

    /**
     * Entry point after validation succeeds. The steps run in a fixed order: overlay permission,
     * progress dialog, device identifier, Firebase token, key, request XML, send. A missing token
     * diverts to showGoogleTokenError and ends this call. Any unexpected exception cancels the
     * progress dialog and shows a generic error toast.
     */
    public void startActivation() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            // checkOverlayPermission returns false only when it has just opened its dialog. In
            // that case the user has to submit again after returning from settings.
            if (!checkOverlayPermission()) {
                return;
            }
            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();
            initSysInfo();
            // Uses the synchronous FirebaseInstanceId token getter, which returns null while no
            // token has been generated yet. That case is handled just below.
            String googleToken = FirebaseInstanceId.getInstance().getToken();
            if (googleToken == null || googleToken == "") {
                progressDialog.cancel();
                StyleableToast.makeText(this,"خطا در اتصال به سرورهای نوتیفیکیشن!",Toast.LENGTH_LONG,R.style.myToast_Is_Information).show();
                showGoogleTokenError();
                return;
            } else {
                StyleableToast.makeText(this,"اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!",Toast.LENGTH_LONG,R.style.myToast_Is_Successfull).show();
            }

            try {
                // As in requestActivation, a key failure surfaces as null from getOrCreateKey
                // rather than as one of these exceptions.
                publicKey = getOrCreateKey();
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
                StyleableToast.makeText(this,"خطا در تولید کلید!",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                return;
            }
            // The same request layout as in requestActivation, except that the googletoken element
            // carries the token obtained above.
            activationRequestXml =
                    "<request>\n" +
                            "\t<application>8</application>\n" +
                            "\t<action>activation</action>\n" +
                            "\t<customercode>CUSTOMER_CODE</customercode>\n" +
                            "\t<body>\n" +
                            "\t\t<email></email>\n" +
                            "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                            "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                            "\t\t<GUID>" + guid + "</GUID>\n" +
                            "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                            "\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdField.getText().toString()) + "</nationalid>\n" +
                            "\t\t<tel>" + TextUtils.htmlEncode(mobileField.getText().toString()) + "</tel>\n" +
                            "\t\t<birthdate></birthdate>\n" +
                            "\t\t<otprequired>True</otprequired>\n" +
                            "\t</body>\n" +
                            "</request>";
            // An empty identifier stops here with a permission message, after the progress dialog
            // is cancelled.
            if (sysInfo == null || sysInfo.isEmpty()) {
                progressDialog.cancel();
                StyleableToast.makeText(this,"لطفا دسترسی های درخواست شده را اعطا بفرمایید.",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
            } else {
                try {
                    var url = "https://activation.vendor.example/api/activation/xmlrequest";
                    sendActivationRequest(url, activationRequestXml);
                } catch (UnsupportedEncodingException e1) {
                    progressDialog.cancel();
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            progressDialog.cancel();
            StyleableToast.makeText(this,"خطا در فرایند اعطای مجوز",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. Any exception while querying yields false.
     */
    public boolean isNetworkAvailable() {
        boolean networkStatus = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            networkStatus = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception exception) {
            exception.getMessage();
        }
        return networkStatus;
    }

    /**
     * Activation means the stored string is exactly "3". A missing file or key makes getString
     * return null; the resulting NullPointerException is swallowed, and the method returns false.
     */
    public boolean isActivated() {
        boolean isActivated = false;
        try {
            isActivated = getSharedPreferences(userActivatedKey, 0).getString(userActivatedKey, null).equals("3");
        } catch (Exception e) {
        }
        return isActivated;
    }

    public int padTwoDigits(int num) {
        if (num < 10) return Integer.parseInt("0" +
                Integer.toString(num));
        else return num;
    }

    /**
     * Looks for the alias RSA_MASTER in the Android key store and returns its certificate's public
     * key. If there is no such alias, it generates a 1024-bit RSA pair under that alias with a
     * self-signed subject CN=RSA_MASTER and serial 1337, valid from now for one year. Any
     * exception yields null, so callers never actually receive the declared checked exceptions
     * from this body.
     */
    public PublicKey getOrCreateKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, KeyStoreException, CertificateException, IOException,
            UnrecoverableEntryException {
        var currentLocale = Locale.getDefault();
        try {
            // The key store is accessed under the English locale
            setLocale(Locale.ENGLISH);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Set when RSA_MASTER exists but holds something other than a private key entry. This
            // prevents generating a new pair and makes the method return null.
            boolean containsKey = false;
            Enumeration<String> aliases = keyStore.aliases();

            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.equals("RSA_MASTER")) {
                    // Android key store entries need no protection parameter, so null is passed.
                    KeyStore.Entry entry = keyStore.getEntry("RSA_MASTER", null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        containsKey = true;
                        continue;
                    }
                    var privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    var publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                    var keyParis = new KeyPair(publicKey, privateKey);
                    // Also written to the field, so a successful lookup updates publicKey even for
                    // callers that ignore the return value.
                    this.publicKey = publicKey;
                    setLocale(currentLocale);
                    return this.publicKey;
                }
            }
            if (!containsKey) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                // Validity runs from this moment to the same calendar moment one year later: a key
                // created on day D expires on day D of the next year.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                var builder = new KeyPairGeneratorSpec.Builder(this.getApplicationContext())
                        .setAlias("RSA_MASTER").setKeySize(1024)
                        .setSubject(new X500Principal("CN=RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337L))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime());

                kpg.initialize(builder.build());
                var keyPair = kpg.generateKeyPair();
                // The default locale is restored before each return and in the catch below.
                setLocale(currentLocale);
                var privateKey = keyPair.getPrivate();
                return keyPair.getPublic();

            } else {
                setLocale(currentLocale);
                return null;
            }
        } catch (Exception e) {
            // Restoring the locale here as well keeps the English switch from outlasting a
            // failure.
            setLocale(currentLocale);
            e.toString();
            return null;
        }
    }

    /**
     * Returns false only when overlay permission is required, not granted, not allowed by
     * Settings.canDrawOverlays, and no dialog is showing; in that case it also shows the dialog.
     * If the dialog is already visible it returns true. When drawing over apps is allowed, any
     * earlier dialog is dismissed.
     */
    public boolean checkOverlayPermission() {
        if (OverlayPermissionHelper.isRequired()) {
            if (!OverlayPermissionHelper.isGranted(this)) {
                if (!Settings.canDrawOverlays(this)) {
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        permissionDialog = new ConfirmDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                                "انصراف",
                                "باز کردن تنظیمات");
                        permissionDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preventTwoClick(view);
                                OverlayPermissionHelper.openSettings(ActivationActivity.this);
                                permissionDialog.dismiss();
                            }
                        });
                        permissionDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preventTwoClick(view);
                                permissionDialog.dismiss();
                            }
                        });
                        permissionDialog.show();
                        return false;
                    }
                } else {
                    if (permissionDialog != null)
                        permissionDialog.dismiss();
                }
            }
        }
        return true;
    }

    /**
     * Fire-and-forget POST with the request XML as the form field requestdata. On a success code
     * the text between the link tags is saved through HintPreferences. Parse failures are only
     * logged, and network errors are ignored.
     */
    public void sendHelpLinkRequest(String url, final String requestData) throws UnsupportedEncodingException {
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The search text contains literal backslashes before the quotes, so a
                            // match requires a reply that carries the quotes in that escaped form.
                            String code = StringUtils.between(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String link = StringUtils.between(response, "<link>", "</link>");
                                HintPreferences.saveHelpLink(getApplicationContext(), link);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
                Map<String, String> params = new HashMap<>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        RequestSingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Both listeners cancel the progress dialog first. On a success code the active key is checked
     * with verifyActiveKey before anything is stored; only after that is the whole reply saved and
     * SMS verification opened. A failed check shows an invalid-customer-code toast and leaves the
     * user on this screen.
     */
    public void sendActivationRequest(String url, final String requestData) throws UnsupportedEncodingException {
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            String code = StringUtils.between(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String activeKey = StringUtils.between(response, "<activekey>", "</activekey>");
                                String license = StringUtils.between(response, "<license>", "</license>");
                                if (verifyActiveKey(activeKey)) {
                                    StorageUtils.saveActivationData(response, ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this,"مجوز با موفقیت تایید شد",Toast.LENGTH_LONG,R.style.myToast_Is_Successfull).show();
                                    // The email is passed empty, the customer code is the same
                                    // placeholder sent in the request, and url is the address this
                                    // request was posted to.
                                    goToSmsVerify(license, "" /*email*/, "CUSTOMER_CODE", url);
                                } else {
                                    StyleableToast.makeText(ActivationActivity.this,"کد مشتری نامعتبر است",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                                }
                            } else {
                                // Example: a reply holding <code id=\"12\">Bad input</code> yields
                                // id=\"12\">Bad input. Removing backslashes gives id="12">Bad
                                // input, removing quotes gives id=12>Bad input, and replacing the
                                // bracket gives id=12 Bad input. If this chain throws, the outer
                                // catch shows the generic toast.
                                var errorMessage =
                                        StringUtils.between(response, "<code ", "</code>")
                                                .replaceAll("\\\\", "")
                                                .replaceAll("\"", "")
                                                .replaceAll(">", " ");
                                StyleableToast.makeText(ActivationActivity.this,"خطا در فرایند بررسی مجوز\r\n" + errorMessage,Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                                var errorDialog = new MessageDialog(ActivationActivity.this,
                                        "پایان فرایند",
                                        errorMessage,
                                        "متوجه شدم");
                                errorDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preventTwoClick(view);
                                        errorDialog.dismiss();
                                    }
                                });
                                errorDialog.show();
                            }


                        } catch (Exception e) {
                            StyleableToast.makeText(ActivationActivity.this,"خطا در فرایند بررسی مجوز",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley reports transport failures and non-success HTTP statuses here,
                        // and the error's message is appended to the toast.
                        progressDialog.cancel();
                        StyleableToast.makeText(ActivationActivity.this,"خطا در فرایند بررسی مجوز\r\n" + error.getMessage(),Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends these params as a form-encoded POST body, so the server
                // receives the XML under the name requestdata.
                Map<String, String> params = new HashMap<>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        RequestSingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The device identifier used in the request and in signature checks. initSysInfo fills it, and
     * getSysInfo also writes it from stored activation data.
     */
    private String sysInfo;
    String providerName = "PKI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is forced off before super.onCreate, and ViewPump gets its default-font
        // interceptor before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(
                        new CalligraphyInterceptor(
                                new CalligraphyConfig.Builder()
                                        .setDefaultFontPath("fonts/desired_font.ttf")
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()))
                .build());
        setContentView(R.layout.activity_activation);
        // An instance that is not the root of its task finishes immediately, leaving the existing
        // task in place.
        if (!isTaskRoot()) {
            finish();
        } else {
            checkDeviceSecurity();
            // checkDeviceSecurity may already have called finish(). Returning here skips all
            // remaining setup for a rejected device.
            if (isFinishing()) return;
            progressDialog = new ProgressDialog(this);
            mobileField = (EditText) findViewById(R.id.txtmobileNo);
            // Tapping a non-empty field selects its whole text so it can be replaced in one step.
            mobileField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mobileField.getText().toString().isEmpty()) {
                        mobileField.setSelection(0, mobileField.getText().length());
                    }
                }
            });
            nationalIdField = (EditText) findViewById(R.id.txtNationalId);
            nationalIdField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!nationalIdField.getText().toString().isEmpty()) {
                        nationalIdField.setSelection(0, nationalIdField.getText().length());
                    }
                }
            });
            validator = new Validator(this);
            validator.setValidationListener(this);
            versionLabel = (TextView) findViewById(R.id.lblVersion);
            // An activated user is sent to the main screen. The code after this if/else still runs
            // before the activity ends.
            if (isActivated()) {
                goToMain();
            } else {
                versionLabel.setText("Version: 2.10.2-47");
                try {
                    // Failures are only logged here; startActivation calls initSysInfo again
                    // before sending.
                    initSysInfo();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                // Notification channels exist only from API 26, so the channel is created only on
                // those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = getString(R.string.default_notification_channel_id);
                    String channelName = getString(R.string.default_notification_channel_name);
                    NotificationManager notificationManager =
                            getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
                }

                if (getIntent().getExtras() != null) {
                    for (String key : getIntent().getExtras().keySet()) {
                        Object value = getIntent().getExtras().get(key);
                    }
                }

                try {
                    FirebaseStarter.init(getApplicationContext());
                    // Subscribes to the topic and shows either the subscribed or the failed
                    // message in a toast once the task completes.
                    FirebaseMessaging.getInstance().subscribeToTopic("weather").addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = getString(R.string.msg_subscribed);
                            if (!task.isSuccessful()) {
                                msg = getString(R.string.msg_subscribe_failed);
                            }
                            String p = providerName;
                            StyleableToast.makeText(ActivationActivity.this,msg,Toast.LENGTH_LONG,R.style.myToast_Is_Successfull).show();
                        }
                    });
                } catch (Exception e) {
                    e.toString();
                }
            }
            dateModel = new DateModel();
            dateController = new DateHelper();
            new PersianDatePickerDialog(this)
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
                        public void onDatePicked(PickedDate pickedDate) {
                            int year = pickedDate.getYear();
                            int month = pickedDate.getMonth();
                            int day = pickedDate.getDay();
                            // Builds yyyy/MM/dd with zero-padded month and day; for example 1360,
                            // 1, 5 becomes "1360/01/05" in selectedDate. The numeric parts then go
                            // into dateModel, DateHelper converts it, the converted parts joined
                            // with slashes become dateText, and focus moves to the mobile field
                            // with the keyboard.
                            String date = year + "/" +
                                    (month < 10 ? "0" + month : month) +
                                    "/" +
                                    (day < 10 ? "0" + day : day);
                            selectedDate = date;
                            dateModel.setYear(year);
                            dateModel.setMonth(padTwoDigits(month));
                            dateModel.setDay(padTwoDigits(day));
                            dateController.convert(dateModel);
                            dateText = dateModel.getConvertedYear() + "/" + dateModel.getConvertedMonth() + "/" + dateModel.getConvertedDay();
                            showKeyboardFor(ActivationActivity.this, mobileField);
                        }
                    });

            // Only reads the activation flag; the result is not used.
            checkSavedStatus();

            try {
                // Fetches the help link in the background; a failure leaves any previously saved
                // link untouched.
                requestHelpLink();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
            var hintButton = (AppCompatImageView) findViewById(R.id.ivPlayHint);

            // The icon reflects the stored hint preference before any playback begins.
            if (!HintPreferences.isHintEnabled(getApplicationContext()))
                hintButton.setImageResource(R.drawable.volume_off);

            // After 2 s on the main looper, if the screen is still attached and hints are enabled,
            // the hint button is clicked in code, which runs its click handler, and is then
            // highlighted.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    if (versionLabel.isAttachedToWindow()) {
                        if (HintPreferences.isHintEnabled(getApplicationContext())) {
                            hintButton.performClick();
                            HashUtils.highlight(hintButton);
                        }
                    }
                }
            }, 2000);


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // HintPlayer is released on both pause and destroy, so hint audio stops whenever the
        // screen leaves the foreground.
        HintPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        HintPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                int READ_STORAGE = grantResults[0];
            }
        }
    }

    boolean permissionChecked = false;

    @Override
    public void onResume() {
        super.onResume();
        // permissionChecked limits the manufacturer prompt to the first resume of this instance.
        // The overlay check below runs on every resume.
        if (!permissionChecked) {
            permissionChecked = true;
            requestMiuiPermission();
        }
        // The same overlay check as checkOverlayPermission, but without a return value. Coming
        // back from the settings screen triggers onResume, which dismisses the dialog once
        // permission is granted.
        if (OverlayPermissionHelper.isRequired()) {
            if (!OverlayPermissionHelper.isGranted(this)) {
                if (!Settings.canDrawOverlays(this)) {
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        permissionDialog = new ConfirmDialog(this,
                                "درخواست اجازه دسترسی",
                                "لطفاً اجازه اجرا در پس زمینه را بدهید.",
                                "انصراف",
                                "باز کردن تنظیمات");
                        permissionDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.disableBriefly(view);
                                OverlayPermissionHelper.openSettings(ActivationActivity.this);
                                permissionDialog.dismiss();
                            }
                        });
                        permissionDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HashUtils.disableBriefly(view);
                                permissionDialog.dismiss();
                            }
                        });
                        permissionDialog.show();
                    }
                } else {
                    if (permissionDialog != null)
                        permissionDialog.dismiss();
                }
            }
        }
    }



    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // For each failing view, getCollatedErrorMessage joins all its rule messages. EditTexts
        // show them through setError; any other view falls back to a toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(this,message,Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        try {
            // Both inputs are normalised through HashUtils.normalizeInput and written back, so the
            // checks below and the request built later all see the normalised text.
            mobileField.setText(HashUtils.normalizeInput(mobileField.getText().toString()));
            nationalIdField.setText(HashUtils.normalizeInput(nationalIdField.getText().toString()));
            if (!NationalIdValidator.isValid(nationalIdField.getText().toString())) {
                nationalIdField.setError("فیلد کد ملی نامعتبر است!");
                return;
            }
            // For example, "09123456789" passes: the annotation already required 11 characters,
            // and the "09" prefix matches here.
            if (!mobileField.getText().toString().startsWith("09")) {
                mobileField.setError("فیلد تلفن همراه نا معتبر است!");
                return;
            }
            startActivation();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed gethelplink request and posts it through sendHelpLinkRequest. Every failure
     * is logged and otherwise ignored, so the screen works without a help link.
     */
    public void requestHelpLink() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            var linkRequest = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";
            try {
                var url = "https://activation.vendor.example/api/activation/xmlrequest";
                sendHelpLinkRequest(url, linkRequest);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the hint. If it is playing, it stops, turns the hint preference off and shows the
     * muted icon. Otherwise it plays m0.mpeg, started by startPlayback once prepared. On the first
     * completion m1.mpeg is played and the preference is turned on. The loud icon appears as soon
     * as playback is requested.
     */
    public void playOrStopHint(View v) {
        var hintButton = (AppCompatImageView) v;
        if (HintPlayer.getPlayer().isPlaying()) {
            HintPlayer.stop();
            hintButton.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintEnabled(getApplicationContext(), false);
        } else {
            HintPlayer.play(getApplicationContext(),
                    "m0.mpeg",
                    mediaPlayer -> startPlayback(mediaPlayer),
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (hintEnded)
                                return;
                            hintEnded = true;
                            HintPlayer.stop();
                            // Preparing to play m1.mpeg file
                            HintPlayer.playFile(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    HintPlayer.getPlayer().start();
                                }
                            });
                            HintPreferences.setHintEnabled(getApplicationContext(), true);
                        }
                    });
            hintButton.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * Network availability is checked first, so validation and activation never start while
     * offline. validator.validate() reports back through onValidationFailed or
     * onValidationSucceeded.
     */
    public void validateForm(View v) {
        if (!isNetworkAvailable()) {
            StyleableToast.makeText(this,"لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
        } else {
            validator.validate();
        }
    }


}
