/*
 * Runs first-run activation for a device: it rejects devices that fail root and emulator checks,
 * collects a national ID and a mobile number, and exchanges an XML activation request with a
 * remote service. validateForm checks connectivity, then Saripaar validation leads to
 * onValidationSucceeded and startActivation, which gets a push token, loads or creates an RSA key
 * in the Android keystore and posts the XML through a Volley queue. The response handler checks
 * the returned activation key's signature against this device's sysinfo value and an embedded
 * certificate, saves the response and hands off to SMSVerifyActivity. The fields sysInfo, guid,
 * publicKey, activationRequest and progressDialog carry state between these steps, so onCreate
 * must set them up before any button handler runs. A stored activation flag skips the form and
 * opens MKeyoneActivity.
 */
package ir.melrazo.special.dastine.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import network.Response;
import network.VolleyError;

import tasks.CompletedTask;
import tasks.CompletionListener;

import environment.EnvironmentChecker;

import viewpump.ViewPumpUtil;

import helpers.HintPlayer;
import helpers.NationalIdValidator;

import permissions.OverlayPermissionHelper;

import datepicker.DatePickListener;
import datepicker.PickedDate;

import dialogs.ConfirmDialog;
import dialogs.InfoDialog;
import dialogs.MessageDialog;

import text.StringUtils;

import dates.DateHelper;
import dates.DateModel;

import rootcheck.RootDetector;

import startup.FirebaseStarter;

import taldabex.RequestSingleton;

/**
 * Acts as its own Saripaar ValidationListener, so validator.validate() calls back into
 * onValidationSucceeded or onValidationFailed on this instance.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Serves as both the SharedPreferences file name and the key inside it; isActivated treats
     * only the stored string 2 as activated.
     */
    public static String activatedPrefKey = "USER_ACTIVATED";
    /**
     * Saripaar checks these annotations when validate() runs: the text must be non-empty and
     * exactly 10 characters long, and onValidationSucceeded then applies NationalIdValidator on
     * top of this.
     */
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText nationalIdField;
    /**
     * Must be exactly 11 characters, and onValidationSucceeded also requires a 09 prefix; for
     * example, 09123456789 passes both checks, while 9123456789 already fails here on length.
     */
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText mobileField;
    Validator validator;
    /**
     * Created in onCreate after the safety check; every activation path and both Volley callbacks
     * cancel it, on success, on error and on early return.
     */
    ProgressDialog progressDialog;
    DateModel calendarDate;
    /**
     * Holds the last activation XML that was built, which openSmsVerify forwards to the next
     * screen as activationInfo.
     */
    String activationRequest;
    DateHelper datePickerHelper;
    String selectedDateText;
    /**
     * Random UUID text created by getSysInfo only when no stored sysinfo is found; the fallback
     * sysinfo is a digest of it.
     */
    String guid;
    ConfirmDialog overlayDialog;
    TextView versionLabel;
    /**
     * Makes onResume show the manufacturer permission prompt only once per activity instance, not
     * on every resume.
     */
    boolean permissionChecked = false;
    String pkiTag = "PKI";
    /**
     * Guards the chained second hint clip so that it starts at most once per activity instance.
     */
    boolean hintPlayed = false;
    /**
     * Kept so the manufacturer permission prompt does not open a second dialog while one is
     * already showing.
     */
    InfoDialog settingsDialog = null;
    /**
     * Per-device value sent in the sysinfo element and used as the signed message in
     * verifyActivationKey; initSysInfo fills it from storage or, failing that, from a digest of
     * guid.
     */
    private String sysInfo;
    PublicKey publicKey;
    String persianDateText;
    /**
     * Base64 certificate passed to CryptoUtil.verifySignature; the server's activation key is
     * accepted only if it verifies against this certificate.
     */
    public String certificateBase64 = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";

    /**
     * Finishing right after startActivity removes this screen, so Back from the main screen does
     * not return here; the null check lets it run even if progressDialog was never created.
     */
    private void goToMainScreen() {
        Intent i = new Intent(this.getApplicationContext(), MKeyoneActivity.class);
        startActivity(i);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    private static void startPlayer(MediaPlayer mediaPlayer) {
        HintPlayer.getPlayer().start();
    }

    @SuppressWarnings("deprecation")
    private void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A single failing check is enough to reject the device: it shows execution_error and calls
     * finish. An exception thrown by any check is handled the same way, with its own message, so a
     * check that crashes never lets startup continue.
     */
    private void checkDeviceSafety()
    {
        try {
            EnvironmentChecker environmentChecker = new EnvironmentChecker(this.getApplicationContext());
            String radioVersion = Build.getRadioVersion();
            Boolean isVirtualBoxDevice = Build.PRODUCT.contains("vbox");
            Boolean isTestKeysFound = Build.FINGERPRINT.endsWith("test-keys");
            // The hardware name is lower-cased before matching, so INTEL and intel both count.
            Boolean isHarewareEmulator = Build.HARDWARE.toLowerCase().contains("intel") || Build.HARDWARE.toLowerCase().contains("vbox");
            Boolean isGenimotionEmulator = Build.MANUFACTURER.equals("Genymotion");
            // The checks are ORed, except that test-keys counts only together with the
            // manufacturer match on the line above; the radio check rejects a version that is
            // null, empty or equal to the listed literal.
            if (environmentChecker.isCompromised() || RootDetector.isRooted(this) ||
                    (radioVersion == null || radioVersion.isEmpty() || radioVersion.equals("1.0.0.0") ) || isHarewareEmulator || (
                    isTestKeysFound && isGenimotionEmulator) || isVirtualBoxDevice || DeviceCheck.isUnsafeDevice())
            {
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
                finish();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            String message = "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!";
            StyleableToast.makeText(this, message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
            finish();
        }
    }

    /**
     * Stores getSysInfo's result in the field, because the digest fallback is returned uncached;
     * after this call getSysInfo returns the same string that goes into the request and into
     * verification.
     */
    private void initSysInfo() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        sysInfo = getSysInfo();
    }

    /**
     * Shown when no push token is available. Its button retries through submitActivation and then
     * dismisses the dialog; string concatenation puts the text null in the googletoken element of
     * that retry.
     */
    private void showGoogleTokenError() {
        MessageDialog messageDialog =
                new MessageDialog(this, "توجه", getResources().getString(R.string.google_token_error), "متوجه شدم");
        messageDialog.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preventTwoClick(view);
                submitActivation();
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * Focus is requested at once, but the soft keyboard is asked for 200 ms later on the view's
     * message queue, after focus has settled; any exception is printed and ignored.
     */
    public static void showKeyboardFor(final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that activationKey is a valid signature over this device's sysinfo string under the
     * embedded certificate. An empty sysinfo returns false before any check runs, so no key can be
     * accepted for a blank message.
     */
    private boolean verifyActivationKey(String activationKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String message = getSysInfo();
        if (message.equals(""))
            return false;
        boolean verify = prirobex.CryptoUtil.verifySignature(activationKey, message, certificateBase64);
        return verify;
    }

    /**
     * Acts only when the lower-cased manufacturer string matches and the API level is 23 or
     * higher. It offers a dialog whose button opens the vendor permission editor for this package,
     * and it skips this when a dialog is already showing. Exceptions raised while building the
     * dialog are swallowed.
     */
    private void requestXiaomiPermission() {
        try {
            if ("xiaomi".equals(android.os.Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (settingsDialog == null || !settingsDialog.isShowing()) {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        settingsDialog = new InfoDialog(this, "درخواست اجازه دسترسی",
                                "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" + '\n' +
                                        " " + '\n' +
                                        "- Display pop-up windows while running in the background" + '\n' +
                                        "- Display popup window",
                                "باز کردن تنظیمات");
                        settingsDialog.getButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashUtils.clickEffect(v);
                                startActivity(intent);
                                settingsDialog.dismiss();
                            }
                        });
                        settingsDialog.show();
                    }
                }
            }
        }catch (Exception e) {
        }
    }

    /**
     * Passes the license, email, customer code, the request URL (under the key url) and the last
     * activation XML to SMSVerifyActivity, then cancels progress and finishes so this screen is
     * left behind.
     */
    private void openSmsVerify(String vrLicense, String userEmail,String aCustomerCode,String aMessage){
        Intent i = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("license", vrLicense);
        bundle.putSerializable("email", userEmail);
        bundle.putSerializable("customerCode", aCustomerCode);
        bundle.putSerializable("url", aMessage);
        bundle.putSerializable("activationInfo",activationRequest);
        i.putExtras(bundle);
        startActivity(i);

        if(progressDialog!=null)
            progressDialog.cancel();
        finish();
    }

    // Escapes user input before it is placed inside the XML request
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Retry path from the push-token dialog. It repeats startActivation's key and request steps
     * without the overlay check and without a token. It relies on progressDialog existing and on
     * initSysInfo having already run.
     */
    private void submitActivation() {
        try {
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
        // getOrCreateKey reports failure by returning null instead of throwing, so this check is
        // where key errors actually surface.
        if (publicKey == null) {
            progressDialog.cancel();
            String toastMessage = "خطا در تولید کلید!";
            StyleableToast.makeText(this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
            return;
        }
        // Only the two values the user typed go through escapeXml, so a < or & in them cannot
        // change the element structure.
        String requestBody = "<request>\n" +
                "\t<application>7</application>\n" +
                "\t<action>activation</action>\n" +
                "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "\t<body>\n" +
                "\t\t<email></email>\n" +
                "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                "\t\t<googletoken>" + null + "</googletoken>\n" +
                "\t\t<GUID>" + guid + "</GUID>\n" +
                "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                "\t\t<nationalid>" + escapeXml(nationalIdField.getText().toString()) + "</nationalid>\n" +
                "\t\t<tel>" + escapeXml(mobileField.getText().toString()) + "</tel>\n" +
                "\t\t<birthdate></birthdate>\n" +
                "\t\t<otprequired>True</otprequired>\n" +
                "\t</body>\n" +
                "</request>";
        // Saved before sending, so openSmsVerify can forward the exact XML that produced the
        // server's answer.
        activationRequest = requestBody;

        // The request is sent only when sysInfo is non-empty; the answer arrives later in
        // postActivationXml's callbacks, which cancel the progress dialog themselves.
        if (sysInfo != null && !sysInfo.isEmpty()) {
            try {
                String url = "https://activation.service.example/api/activation/xmlrequest";
                postActivationXml(url, requestBody);
            } catch (UnsupportedEncodingException e) {
                progressDialog.cancel();
                e.printStackTrace();
            }
        } else {
            progressDialog.cancel();
            String toastMessage = "لطفا دسترسی های درخواست شده را اعطا بفرمایید.";
            StyleableToast.makeText(this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
        }
    }

    /**
     * Looks in order at the cached field, then at the sysinfo element of the stored response text,
     * then falls back to the Base64 of CryptoUtil.digest over guid. The fallback value is not
     * cached here; initSysInfo stores it.
     */
    private String getSysInfo() throws NoSuchAlgorithmException {
        if (sysInfo == null) {
            String savedInfo = StorageUtils.readSysInfo(this);
            sysInfo = StringUtils.substringBetween(savedInfo, "<sysinfo>", "</sysinfo>");
            if (sysInfo == null){
                if(guid==null || guid.equals("")) {
                    // guid is created only when it is null or empty, so repeated fallback calls in
                    // the same instance give the same digest.
                    guid = UUID.randomUUID().toString();
                }
                // The guid text is encoded as UTF-16LE before digesting; for example, a
                // 36-character UUID string becomes 72 bytes.
                return prirobex.CryptoUtil.encodeBase64(prirobex.CryptoUtil.digest(guid.getBytes(StandardCharsets.UTF_16LE), 0, guid.getBytes(StandardCharsets.UTF_16LE).length));
            }
        }
        return sysInfo;
    }

    /**
     * Base64 of the key's standard encoded form (the X.509 SubjectPublicKeyInfo for an RSA public
     * key), as placed in the publickey element.
     */
    public static String encodePublicKey(PublicKey publicKey) {
        return prirobex.CryptoUtil.encodeBase64(publicKey.getEncoded());
    }

    private void checkActivationState(){
        isActivated();
    }

    /**
     * Disables the view for 500 ms, so a second tap inside that window, for example at 300 ms, is
     * ignored; the view re-enables itself from its own message queue.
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
     * Main activation path. It stops if the overlay dialog had to be shown; otherwise it shows
     * progress, fills sysInfo, requires a non-empty push token, gets the keystore public key, then
     * builds and posts the XML. Each early exit cancels progress, and the outer catch turns any
     * unexpected exception into an error toast.
     */
    public void startActivation() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            if (!checkOverlayPermission())
                return;
            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();
            initSysInfo();
            // The string returned by firebaseInstance.OooOOO() is the value this method treats as
            // the push token.
            FirebaseInstanceId firebaseInstance = FirebaseInstanceId.OooO();
            String googleToken = firebaseInstance.OooOOO();
            // With no token, it cancels progress and offers showGoogleTokenError, whose button
            // continues through submitActivation.
            if (googleToken == null || googleToken.isEmpty()) {
                progressDialog.cancel();
                StyleableToast.makeText(this, "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).OooOO0();
                showGoogleTokenError();
                return;
            }
            StyleableToast.makeText(this, "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!",Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).OooOO0();
            try {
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
            // A null key here means getOrCreateKey failed internally, because it catches its own
            // exceptions.
            if (publicKey == null) {
                progressDialog.cancel();
                String toastMessage = "خطا در تولید کلید!";
                StyleableToast.makeText(this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
                return;
            }
            String requestBody = "<request>\n" +
                    "\t<application>7</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                    "\t\t<GUID>" + guid + "</GUID>\n" +
                    "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + escapeXml(nationalIdField.getText().toString()) + "</nationalid>\n" +
                    "\t\t<tel>" + escapeXml(mobileField.getText().toString()) + "</tel>\n" +
                    "\t\t<birthdate></birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";
            activationRequest = requestBody;

            if (sysInfo != null && !sysInfo.isEmpty()) {
                try {
                    String url = "https://activation.service.example/api/activation/xmlrequest";
                    postActivationXml(url, requestBody);
                } catch (UnsupportedEncodingException e) {
                    progressDialog.cancel();
                    e.printStackTrace();
                }
            } else {
                progressDialog.cancel();
                String toastMessage = "لطفا دسترسی های درخواست شده را اعطا بفرمایید.";
                StyleableToast.makeText(this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
            }
        } catch(Exception ex) {
            progressDialog.cancel();
            StyleableToast.makeText(this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
        }
    }

    /**
     * Returns true only when an active network exists and is both available and connected; no
     * network, or any exception, gives false, which validateForm turns into a connectivity toast.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager m = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = m.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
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
     * Compares the stored string with 2. When nothing is stored, getString returns null and the
     * equals call throws, which the empty catch turns into false.
     */
    public boolean isActivated() {
        boolean activated = false;
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(activatedPrefKey, MODE_PRIVATE);
            String activatedString = sharedPreferences.getString(activatedPrefKey, null);
            activated = activatedString.equals("2");
        } catch(Exception e) {
        }
        return activated;
    }

    public int padTwoDigits(int number) {
        int newEntry = number;
        if (number < 10) {
            newEntry = Integer.parseInt("0" +Integer.toString(number));
        }
        return newEntry;
    }

    /**
     * Returns the public key of the RSA_MASTER private-key entry in the Android keystore, also
     * storing it in the publicKey field; the private key stays inside the keystore. When the alias
     * is absent, it generates a 1024-bit RSA pair under that alias and returns the new public key.
     * Every exception is caught inside, so null is the only failure signal.
     */
    public PublicKey getOrCreateKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, KeyStoreException, CertificateException, IOException,
            UnrecoverableEntryException {

        Locale oldLocale = Locale.getDefault();
        try {
            // Key generation runs under the English locale. The previous locale is restored before
            // each return and in the catch block.
            setAppLocale(Locale.ENGLISH);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            boolean foundKey = false;
            Enumeration<String> aliases = keyStore.aliases();
            // Every alias is scanned, but only RSA_MASTER is looked at.
            while(aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (!alias.equals("RSA_MASTER"))
                    continue;
                KeyStore.Entry keyEntry = keyStore.getEntry("RSA_MASTER", null);
                // An entry under the alias that is not a private-key entry sets foundKey, which
                // skips generation below, so the method then returns null.
                if (!(keyEntry instanceof KeyStore.PrivateKeyEntry)) {
                    foundKey = true;
                    continue;

                }
                PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
                publicKey = ((KeyStore.PrivateKeyEntry) keyEntry).getCertificate().getPublicKey();
                KeyPair kp = new KeyPair(publicKey, privateKey);
                setAppLocale(oldLocale);
                return publicKey;
            }
            // Runs only when the alias was absent. Generating under that alias means the next call
            // finds this pair instead of making another.
            if(foundKey == false) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                // The spec binds the pair to the alias and to a self-signed certificate with the
                // given subject, serial and validity; the end date is the start plus one calendar
                // year.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.getApplicationContext())
                        .setAlias("RSA_MASTER")
                        .setKeySize(1024)
                        .setSubject(new X500Principal("CN=RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                kpg.initialize(spec);
                KeyPair kp = kpg.generateKeyPair();
                setAppLocale(oldLocale);
                PrivateKey privateKey = kp.getPrivate();
                return kp.getPublic();

            }
            setAppLocale(oldLocale);
        }catch(Exception e){
            setAppLocale(oldLocale);
            e.toString();
        }
        return null;
    }

    /**
     * Returns false only when it has just shown the overlay dialog, which makes startActivation
     * stop. When overlays are already allowed, it dismisses any open dialog and returns true.
     */
    public boolean checkOverlayPermission()
    {
        if (OverlayPermissionHelper.needsOverlayPermission() && !OverlayPermissionHelper.isBackgroundPermitted(this))
        {
            if (!Settings.canDrawOverlays(this)){
                if (overlayDialog == null || !overlayDialog.isShowing()) {
                    overlayDialog = new ConfirmDialog(this, "درخواست اجازه دسترسی",
                            "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
                    // Both buttons go through preventTwoClick first, so a double tap cannot open
                    // settings twice.
                    overlayDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            preventTwoClick(view);
                            OverlayPermissionHelper.openSettings(ActivationActivity.this);
                            overlayDialog.dismiss();
                        }
                    });
                    overlayDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            preventTwoClick(view);
                            overlayDialog.dismiss();
                        }
                    });
                    overlayDialog.show();
                    return false;
                }
            }
            else {
                if (overlayDialog != null)
                    overlayDialog.dismiss();
            }

        }
        return true;
    }

    /**
     * Posts requestData on the shared queue. When the response's first code element reads success,
     * the text between the link tags is saved through HintPreferences. Network errors and parse
     * errors are ignored, leaving any saved link unchanged.
     */
    public void sendHelpLinkRequest(String url, String requestData) throws UnsupportedEncodingException
    {
        final StringRequest request = new StringRequest(StringRequest.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The Java literal contains backslash-escaped quotes, so it matches a
                            // code id 0 opening tag whose quotes appear with backslashes in the
                            // response text.
                            String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null) {
                                if (code.equals("success")) {
                                    String link = StringUtils.substringBetween(response, "<link>", "</link>");
                                    HintPreferences.saveHelpLink(getApplicationContext(), link);
                                }
                            }
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
        {
            @Override
            protected Map<String, String> OooOOOO() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        // Queued on RequestSingleton's shared queue; the method returns before any response
        // arrives.
        RequestSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Posts the activation XML. On success the answer goes through signature verification to SMS
     * verification; any other answer ends in an error toast and dialog. Both callbacks cancel the
     * progress dialog first.
     */
    public void postActivationXml(String url, String requestData) throws UnsupportedEncodingException {
        final StringRequest request = new StringRequest(StringRequest.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        try {
                            String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                            // Success requires the code text to equal success exactly; activekey
                            // and license are then read from the same response.
                            if (code != null && code.equals("success")) {
                                String activationKey = StringUtils.substringBetween(response, "<activekey>", "</activekey>");
                                String license = StringUtils.substringBetween(response, "<license>", "</license>");
                                // verify signature
                                if (verifyActivationKey(activationKey)) {
                                    StorageUtils.saveResponse(response, ActivationActivity.this);
                                    String verificationSuccess = "مجوز با موفقیت تایید شد";
                                    StyleableToast.makeText(ActivationActivity.this, verificationSuccess, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).OooOO0();
                                    openSmsVerify(license, "", "YOUR_CUSTOMER_CODE", url);
                                } else {
                                    String invalidCustomerCode = "کد مشتری نامعتبر است";
                                    StyleableToast.makeText(ActivationActivity.this, invalidCustomerCode, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
                                }
                            } else {
                                // Takes the text after "<code " up to the closing code tag,
                                // removes backslashes and double quotes, and turns > into a space;
                                // for example, id=\"12\">Bad becomes id=12 Bad. Any exception in
                                // this chain falls through to the generic catch below.
                                String errorMessage = StringUtils.substringBetween(response, "<code ", "</code>").replaceAll("\\\\", "").replaceAll("\"","").replaceAll(">"," ");
                                String toastMessage = "خطا در فرایند بررسی مجوز" + "\r\n" + errorMessage;
                                StyleableToast.makeText(ActivationActivity.this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();

                                MessageDialog messageDialog =
                                        new MessageDialog(ActivationActivity.this, "پایان فرایند", errorMessage, "متوجه شدم");
                                messageDialog.getButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preventTwoClick(view);
                                        messageDialog.dismiss();
                                    }
                                });
                                messageDialog.show();
                            }
                        }catch(Exception ex)
                        {
                            String toastMessage = "خطا در فرایند بررسی مجوز";
                            StyleableToast.makeText(ActivationActivity.this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures only cancel progress and show Volley's message;
                        // no retry is made.
                        progressDialog.cancel();
                        String toastMessage = "خطا در فرایند بررسی مجوز" + "\r\n" + error.getMessage();
                        StyleableToast.makeText(ActivationActivity.this, toastMessage, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
                    }
                })
        {
            @Override
            protected Map<String, String> OooOOOO() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        RequestSingleton.getInstance(this).addToRequestQueue(request);
    }

    // region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Light mode is forced before super.onCreate, and the font interceptor is set up before
        // setContentView, so both apply to the first layout inflation.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        ViewPumpUtil.init(ViewPumpUtil.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_activation);

        // If another activity sits below this one in its task, this instance closes at once, so
        // only a task-root launch continues.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // finish() only schedules the activity's end, so the return stops onCreate when the
        // device is rejected.
        checkDeviceSafety();
        if (isFinishing()) return;

        // Must exist before goToMainScreen or any activation method runs, because all of them
        // cancel it.
        progressDialog = new ProgressDialog(this);

        mobileField = findViewById(R.id.txtmobileNo);
        // Tapping a non-empty field selects all of its text, so a number can be retyped in one go.
        mobileField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mobileField.getText().toString().isEmpty())
                    mobileField.setSelection(0, mobileField.getText().length());
            }
        });
        nationalIdField = findViewById(R.id.txtNationalId);
        nationalIdField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nationalIdField.getText().toString().isEmpty())
                    nationalIdField.setSelection(0, nationalIdField.getText().length());
            }
        });

        validator = new Validator(this);
        validator.setValidationListener(this);
        versionLabel = findViewById(R.id.lblVersion);
        // An activated install jumps to the main screen. The sysinfo, notification channel and
        // push setup in this block run only for installs that are not yet activated, while the
        // date picker, help-link request and hint setup below run in both cases.
        if (isActivated()) {
            goToMainScreen();
        } else {
            versionLabel.setText("Version: 2.10.2-47");
            try {
                // Fills sysInfo early, so later requests and verification use one value.
                initSysInfo();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Create channel to show notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId  = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
            // If a notification message is tapped, any data accompanying the notification
            // message is available in the intent extras.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                }
            }
            // FirebaseStarter runs first, then a call on the weather topic whose completion shows
            // msg_subscribed or msg_subscribe_failed; any exception is swallowed, so activation
            // still works without push setup.
            try {
                FirebaseStarter.start(this.getApplicationContext());
                FirebaseMessaging.OooO0Oo().OooOO0o("weather").addOnCompleteListener(new CompletionListener<Void>() {
                    @Override
                    public void onComplete(CompletedTask<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).OooOO0();
                    }
                });
            }catch(Exception ex)
            {
                ex.toString();
            }
        }

        calendarDate = new DateModel();
        datePickerHelper = new DateHelper();
        // The dialog is only configured and given a listener here; picking a date fills
        // selectedDateText, calendarDate and persianDateText.
        new PersianDatePickerDialog(this)
                .OooOOO("تأیید")  //button Text
                .OooO0oO(20)
                .OooOOO0(20)
                .OooOO0o("انصراف")  //dismiss Text
                .OooOO0O(1300)                                 //min year in range
                .OooOO0(1390)                                 //max year in range
                .OooO0oo(1360, 1, 1)   //default date
                .OooO0o(getResources().getColor(R.color.black))
                .OooOOOo(2)
                .OooOOOO(true)
                .setListener(new DatePickListener() {
                    @Override
                    public void onDatePicked(PickedDate pickedDate) {
                        String date;
                        int day;
                        int month;
                        int year;
                        year = pickedDate.getYear();
                        month = pickedDate.getMonth();
                        // Builds year/MM/dd with manual zero padding; for example, year 1370,
                        // month 3 and day 9 give 1370/03/09.
                        if(month < 10){
                            date = year+"/0"+month;
                        } else{
                            date = year+"/"+month;
                        }
                        day = pickedDate.getDay();
                        if(day < 10){
                            date += "/0"+day;
                        }else {
                            date += "/"+day;
                        }
                        selectedDateText = date;

                        calendarDate.setYear(year);
                        calendarDate.setMonth(padTwoDigits(month));
                        calendarDate.setDay(padTwoDigits(day));
                        datePickerHelper.setDate(calendarDate);
                        persianDateText = Integer.toString(calendarDate.getYear())+"/"+Integer.toString(calendarDate.getMonth())+"/"+Integer.toString(calendarDate.getDay());

                        // After a date is picked, focus moves to the mobile field with the
                        // keyboard raised.
                        showKeyboardFor(ActivationActivity.this, mobileField);
                    }
                });
        checkActivationState();
        try {
            // Requests the help link on every start; requestHelpLink already catches its own
            // errors.
            requestHelpLink();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        AppCompatImageView playButton = findViewById(R.id.ivPlayHint);
        // The icon starts muted when the stored preference is off; when it is on, the delayed task
        // below starts the hint.
        if (!HintPreferences.isHintPlayed(getApplicationContext()))
        {
            playButton.setImageResource(R.drawable.volume_off);
        }
        // After 2 s, it clicks the play button only if the views are still attached (versionLabel
        // serves as the probe) and the preference is on, then pulses the button; performClick runs
        // the button's click handler.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (versionLabel.isAttachedToWindow()) {
                    if (HintPreferences.isHintPlayed(getApplicationContext())) {
                        playButton.performClick();
                        HashUtils.pulseView(playButton);
                    }
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // HintPlayer is released here and in onPause, so leaving the screen ends any hint
        // playback.
        super.onDestroy();
        HintPlayer.release();
    }

    @Override
    public void onPause(){
        super.onPause();
        HintPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0) {
                int grantResult = grantResults[0];
            }
        }
    }
    /**
     * Each resume re-checks overlay permission. It shows the dialog while overlays are denied and
     * none is showing, and dismisses it once they are granted, for example after the user returns
     * from settings. The manufacturer prompt runs only on the first resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!permissionChecked) {
            permissionChecked = true;
            requestXiaomiPermission();
        }
        if (OverlayPermissionHelper.needsOverlayPermission() && !OverlayPermissionHelper.isBackgroundPermitted(this)) {
            if (!Settings.canDrawOverlays(this)){
                if (overlayDialog == null || !overlayDialog.isShowing()) {
                    overlayDialog = new ConfirmDialog(this, "درخواست اجازه دسترسی",
                            "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
                    overlayDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashUtils.clickEffect(view);
                            OverlayPermissionHelper.openSettings(ActivationActivity.this);
                            overlayDialog.dismiss();
                        }
                    });
                    overlayDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashUtils.clickEffect(view);
                            overlayDialog.dismiss();
                        }
                    });
                    overlayDialog.show();
                }
            }
            else {
                if (overlayDialog != null)
                    overlayDialog.dismiss();
            }
        }
    }

    /**
     * Each error is attached to its EditText, so the field itself shows the message; errors tied
     * to other views become toasts.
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
                StyleableToast.makeText(this, message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
            }
        }
    }

    /**
     * Both fields are normalized with HashUtils.normalizeText and written back before the stricter
     * checks, so the checks and the later XML see the normalized text. The national ID is checked
     * first, then the 09 prefix, and startActivation runs only when both pass.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            mobileField.setText(HashUtils.normalizeText(mobileField.getText().toString()));
            nationalIdField.setText(HashUtils.normalizeText(nationalIdField.getText().toString()));
            if (!NationalIdValidator.isValid(nationalIdField.getText().toString())) {
                nationalIdField.setError("فیلد کد ملی نامعتبر است!");
            } else if (!mobileField.getText().toString().startsWith("09")) {
                mobileField.setError("فیلد تلفن همراه نا معتبر است!");
            } else {
                startActivation();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed gethelplink request with customer code 0 and id 5010 and hands it to
     * sendHelpLinkRequest; the result arrives asynchronously and only updates HintPreferences.
     */
    public void requestHelpLink() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            String manualRequest = "<request>\n" +
                    "\t<application>7</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";
            String url = "https://activation.service.example/api/activation/xmlrequest";
            sendHelpLinkRequest(url, manualRequest);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    // endregion


    // region Button Actions

    public void playOrStopHint(View v) {
        // If the shared player is playing, it stops, shows the muted icon and turns the preference
        // off. Otherwise it plays m0.mpeg, and when that clip completes it plays m1.mpeg once.
        AppCompatImageView playButton = (AppCompatImageView) v;
        if (HintPlayer.getPlayer().isPlaying()) {
            HintPlayer.stop();
            playButton.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintPlayed(getApplicationContext(), false);
        } else {
            HintPlayer.play(getApplicationContext(), "m0.mpeg", mediaPlayer1 -> startPlayer(mediaPlayer1), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // hintPlayed keeps a later completion in the same instance from starting
                    // m1.mpeg again.
                    if  (hintPlayed)
                        return;
                    hintPlayed = true;
                    HintPlayer.stop();
                    HintPlayer.playPrepared(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer1) {
                                HintPlayer.getPlayer().start();
                            }
                        });
                    // The preference turns on only after the first clip has played through; the
                    // delayed task in onCreate reads it on a later start.
                    HintPreferences.setHintPlayed(getApplicationContext(), true);
                }
            });
            playButton.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * Button entry point: without a network it only shows a toast; otherwise Saripaar validation
     * runs and continues in onValidationSucceeded or onValidationFailed.
     */
    public void validateForm(View view)
    {
        if (!isNetworkAvailable()) {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).OooOO0();
        }
        else
            validator.validate();
    }
    // endregion

}
