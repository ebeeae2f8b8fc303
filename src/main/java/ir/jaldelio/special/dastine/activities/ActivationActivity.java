/*
 * Runs the activation screen: onCreate closes the activity when it is not the task root or when
 * checkDeviceSafety flags the device, sends already-activated users on to MKeyoneActivity, and
 * otherwise prepares the form, a notification channel, a Firebase topic subscription, a Persian
 * date picker and a help-link lookup. A form submit goes through validateForm, the Saripaar
 * validator and onValidationSucceeded into startActivation. That step checks the overlay
 * permission, fetches a Firebase token, loads or creates an RSA key in AndroidKeyStore, builds an
 * XML request and posts it with sendActivationXml. The reply is parsed by searching for tags; on
 * success its activekey is checked against sysInfo and certificatePem, the reply is stored and
 * SMSVerifyActivity opens. The fields sysInfo, guid, publicKey, activationXml and progressDialog
 * carry state from one step to the next.
 */
package ir.jaldelio.special.dastine.activities;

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
import android.os.Looper;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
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

import volley.Response;
import volley.VolleyError;

import tasks.CompletedTask;
import tasks.CompletionListener;

import startup.FirebaseStarter;

import environment.EnvironmentChecker;

import inflation.ViewPumpUtil;

import common.HintPlayer;
import common.NationalIdValidator;

import overlay.OverlayPermissionHelper;

import datepicker.DatePickListener;
import datepicker.PickedDate;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;
import dialogs.InfoDialog;

import text.StringUtils;

import dates.DateHelper;
import dates.DateModel;

import taldabex.RequestSingleton;

import prirobex.CryptoUtil;

/**
 * Activity that also acts as the Saripaar ValidationListener, so validator.validate() reports back
 * through onValidationSucceeded or onValidationFailed on this same object.
 */
@SuppressWarnings("ALL")
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Created in onCreate after the safety check. startActivation shows it, and the request
     * callbacks and early returns cancel it; goToKeyone and openSmsVerify cancel it only when it
     * is non-null.
     */
    ProgressDialog progressDialog;
    /**
     * Cached value that goes into the <sysinfo> element and is also the message that
     * verifyActivationKey checks the server's activekey against; getSysInfo fills it from stored
     * activation data or from a GUID hash.
     */
    private String sysInfo;
    PublicKey publicKey;
    /**
     * Generated in getSysInfo only when it is null or empty, and sent as the <GUID> element.
     */
    String guid;
    /**
     * Last activation request built, passed on to SMSVerifyActivity under the "activationInfo"
     * extra.
     */
    String activationXml;
    TextView versionLabel;
    /**
     * Shared by checkOverlayPermission and onResume; both build a new dialog only when this is
     * null or not showing, so repeated calls do not stack dialogs.
     */
    ConfirmDialog overlayDialog;

    Validator validator;

    /**
     * Receives the picked year, month and day and is passed to dateHelper.convert before
     * selectedDateText is read back from it.
     */
    DateModel dateModel;
    DateHelper dateHelper;
    /**
     * Picked date as typed, formatted year/MM/DD with zero-padding built into the string.
     */
    String selectedDate;
    String selectedDateText;

    /**
     * Base64 certificate text handed to CryptoUtil.verifySignature as the third argument when an
     * activekey is checked.
     */
    public String certificatePem = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";

    /**
     * Set on the first onResume so requestMiuiPermission runs only once per activity instance.
     */
    boolean permissionChecked = false;

    /**
     * Used as both the SharedPreferences file name and the key within it; isActivated treats the
     * stored value "2" as activated.
     */
    public static String activatedPrefKey = "USER_ACTIVATED";
    /**
     * Kept so requestMiuiPermission can skip building a second dialog while one is still showing.
     */
    InfoDialog miuiPermissionDialog = null;

    //Annotations
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText nationalIdInput;

    /**
     * Saripaar accepts only exactly 11 characters here; onValidationSucceeded then also requires
     * the "09" prefix, after the 10-character national-id rule above has passed.
     */
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText mobileInput;


    /**
     * Used as the prepared callback in playOrStopHint; it starts whatever player
     * HintPlayer.getPlayer() currently returns.
     */
    static private void startHintPlayback(MediaPlayer mediaPlayer) {
        mediaPlayer = HintPlayer.getPlayer();
        mediaPlayer.start();
    }

    /**
     * Setup order matters: the night-mode and font settings come before the layout is inflated,
     * and the task-root and safety checks come before any view is wired up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        // Registered before setContentView so the layout inflated next passes through the
        // Calligraphy interceptor with fonts/desired_font.ttf as the default font.
        ViewPumpUtil.init(ViewPumpUtil.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build()
        );
        setContentView(R.layout.activity_activation);
        // A second instance started on top of an existing task closes at once, leaving the
        // activity already in that task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // checkDeviceSafety may call finish(), which does not stop this method, so the return
        // skips the remaining setup.
        checkDeviceSafety();
        if (isFinishing()) return;

        // Created after the safety check, so a finishing activity never builds one.
        progressDialog = new ProgressDialog(this);
        mobileInput = (EditText)findViewById(R.id.txtmobileNo);
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a non-empty field selects all of its text, so typing replaces the whole
                // value; an empty field is left as it is.
                if (!mobileInput.getText().toString().isEmpty())
                    mobileInput.setSelection(0,mobileInput.getText().length());
            }
        });

        nationalIdInput = (EditText)findViewById(R.id.txtNationalId);
        nationalIdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nationalIdInput.getText().toString().isEmpty())
                    nationalIdInput.setSelection(0,nationalIdInput.getText().length());
            }
        });

        // The listener is this activity, so validation results come back to onValidationSucceeded
        // or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        versionLabel = (TextView) findViewById(R.id.lblVersion);
        // Activated users skip the form; goToKeyone calls finish(), but onCreate still runs the
        // date-picker, help-link and hint setup that follow the if/else.
        if (isActivated())
            goToKeyone();
        else
        {
            // Shown only on the activation form, as "Version: " followed by this string.
            String versionCode = "2.10.2-47";
            versionLabel.setText("Version: " + versionCode);

            // Caches sysInfo early; the exceptions are only printed, and startActivation calls
            // initSysInfo again before it builds the request.
            try {
                initSysInfo();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // ensure notification channel has been created
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from API 26, hence the version guard; the
                // channel id and name come from string resources and use low importance.
                String channelId  = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }

            // If a notification message is tapped, any data accompanying the notification is available in the intent extras
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    new StringBuilder().append("Key: ").append(key).append(" Value: ").append(value);
                }
            }

            // Any exception from Firebase setup is swallowed so the activation form still opens;
            // the subscription result only decides which toast text is shown.
            try {
                FirebaseStarter.initialize(getApplicationContext());

                FirebaseMessaging.getInstance()
                        .subscribeToTopic("weather")
                        .addOnCompleteListener(new CompletionListener<Void>() {
                            @Override
                            public void onComplete(@NonNull CompletedTask<Void> task) {
                                // Starts with the success message and switches to the failure
                                // message when the task did not succeed.
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }
                                String issuer = ActivationActivity.this.issuer;

                                StyleableToast.makeText(ActivationActivity.this, msg , Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            }
                        });
            } catch (Exception ignored) {
                ignored.toString();
            }
        }

        dateModel = new DateModel();
        dateHelper = new DateHelper();

        // The chained calls configure the dialog; the DatePickListener passed to OooO receives the
        // user's choice.
        PersianDatePickerDialog datePicker = new PersianDatePickerDialog(this);
        datePicker.OooOOO("تأیید").OooO0oO(20).OooOOO0(20).OooOO0o("انصراف").OooOO0O(1300)
                .OooOO0(1390).OooO0oo(1360, 1, 1).OooO0o(getResources().getColor(R.color.black))
                .OooOOOo(2).OooOOOO(true)
                .OooO(new DatePickListener() {
                    @Override
                    public void onDatePicked(@NonNull PickedDate pickedDate) {
                        int year = pickedDate.getYear();
                        int month =  pickedDate.getMonth();
                        int day = pickedDate.getDay();
                        // Example: year 1370, month 3, day 7 gives "1370/03/07"; values 10 and
                        // above are used as they are.
                        selectedDate = year + "/" + (month < 10 ? "0" + month : month) + "/" + (day < 10 ? "0" + day : day);
                        dateModel.setYear(year);
                        dateModel.setMonth(padTwoDigits(month));
                        dateModel.setDay(padTwoDigits(day));

                        // selectedDateText is built from dateModel after this call, so it reflects
                        // whatever convert leaves in the model rather than the raw pick.
                        dateHelper.convert(dateModel);
                        selectedDateText = dateModel.getYear() +"/"+ dateModel.getMonth() +"/"+ dateModel.getDay();
                        // After a date is picked, focus moves to the mobile field and the soft
                        // keyboard opens for it.
                        showKeyboardFor(ActivationActivity.this, mobileInput);
                    }
                });

        // Runs isActivated again; its result is not used here.
        checkActivated();

        try {
            // Sends the help-link request without waiting; the reply is stored by
            // sendHelpLinkRequest's listener.
            requestHelpLink();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        AppCompatImageView playButton = (AppCompatImageView)findViewById(R.id.ivPlayHint);
        // A disabled hint preference shows the muted icon from the start.
        if (!HintPreferences.isHintEnabled(getApplicationContext()))
            playButton.setImageResource(R.drawable.volume_off);
        Handler handler = new Handler(Looper.getMainLooper());
        // After 2000 ms the hint auto-plays through the button's own click handler, but only if
        // the screen's views are still attached and the hint preference is enabled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAttachedToWindow on versionLabel tells whether the layout is still on screen,
                // so nothing plays after the activity has gone.
                if (versionLabel.isAttachedToWindow() && HintPreferences.isHintEnabled(getApplicationContext())) {
                    playButton.performClick();
                    HashUtils.showClickFeedback(playButton);
                }
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens in both onPause and onDestroy, so hint audio stops as soon as the screen
        // loses the foreground.
        HintPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        HintPlayer.release();
    }

    /**
     * Starts the main screen, cancels the spinner when it exists, and finishes so the back button
     * does not return to activation.
     */
    private void goToKeyone() {
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Changes both the JVM default locale and the application's resource configuration;
     * getOrCreatePublicKey uses it to switch to English and then restore the saved locale.
     */
    private void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Finishes the activity with an error toast when any one check fires, or when any of them
     * throws; the caller in onCreate tests isFinishing() to stop setup.
     */
    private void checkDeviceSafety() {
        try {
            // Create a EnvironmentChecker object
            EnvironmentChecker environmentChecker = new EnvironmentChecker(getApplicationContext());
            //These variables prevent execution in Emulator and VirtualBox
            String radioVersion = android.os.Build.getRadioVersion();
            new StringBuilder().append("radioVersion: ").append(radioVersion);
            boolean vbox86tp = android.os.Build.PRODUCT.contains("vbox");
            new StringBuilder().append("Build.PRODUCT: ").append(android.os.Build.PRODUCT);
            // product and bluestacks count only together: a fingerprint ending in "test-keys" is
            // not enough alone and also needs the fixed manufacturer string below.
            boolean product = android.os.Build.FINGERPRINT.endsWith("test-keys");
            new StringBuilder().append("Build.FINGERPRINT: ").append(android.os.Build.FINGERPRINT);
            // Example: a HARDWARE value of "Intel_x86" lowercases to "intel_x86", contains "intel"
            // and by itself makes the check fail.
            boolean hardware = android.os.Build.HARDWARE.toLowerCase().contains("intel") || android.os.Build.HARDWARE.toLowerCase().contains("vbox");
            new StringBuilder().append("Build.HARDWARE: ").append(android.os.Build.HARDWARE);
            boolean bluestacks = android.os.Build.MANUFACTURER.equals("Genymotion");
            new StringBuilder().append("Build.MANUFACTURER: ").append(android.os.Build.MANUFACTURER);
            if (environmentChecker.isEmulator() || integrity.IntegrityCheck.isTampered(this) || radioVersion == null
                    || radioVersion.isEmpty() || radioVersion.equals("1.0.0.0")
                    || hardware || (product && bluestacks) || vbox86tp || DeviceCheck.isUnsafeDevice()) {
                // Exit from app with a Toast
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                ActivationActivity.this.finish();
            }
        } catch (Exception e) {
            // Any exception during the checks is treated like a failed check: error toast and
            // finish.
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            ActivationActivity.this.finish();
        }
    }

    /**
     * Stores getSysInfo's result in the field, so the GUID-derived value stays fixed for later use
     * in the request and in verifyActivationKey.
     */
    private void initSysInfo() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        sysInfo = getSysInfo();
    }

    /**
     * Returns the cached field if it is set; otherwise it tries <sysinfo> from the stored
     * activation XML and falls back to a hash of the GUID.
     */
    private String getSysInfo() throws NoSuchAlgorithmException {
        if (sysInfo == null) {
            String xml = StorageUtils.loadActivationData(this);
            // This assignment also sets the field, so a stored value is returned and cached in one
            // step.
            sysInfo = StringUtils.getTextBetween(xml, "<sysinfo>", "</sysinfo>");
            if (sysInfo != null)
                return sysInfo;
            // no stored sysinfo: derive it from a hash of the GUID
            if (guid == null || guid.equals(""))
                guid = UUID.randomUUID().toString();
            // The GUID string is hashed over its full UTF-16LE encoding; a 36-character UUID
            // string gives 72 bytes, all passed with offset 0.
            byte[] b = CryptoUtil.hash(guid.getBytes(StandardCharsets.UTF_16LE), 0, guid.getBytes(StandardCharsets.UTF_16LE).length);
            // The field is not assigned on this path; initSysInfo stores the returned value.
            return CryptoUtil.encode(b);
        }
        return sysInfo;
    }

    /**
     * Encodes the key's getEncoded() bytes, its standard X.509 SubjectPublicKeyInfo form for RSA,
     * with CryptoUtil.encode for the <publickey> element.
     */
    public static String encodePublicKey(PublicKey publicKey) {
        return CryptoUtil.encode(publicKey.getEncoded());
    }

    private void checkActivated() {
        isActivated();
    }

    // Method to disable button when it's clicked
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
     * Each exit path cancels the spinner; the overall catch turns any unexpected failure into a
     * generic error toast.
     */
    public void startActivation() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            // Checked before the spinner is shown, so when this returns early because the overlay
            // dialog just opened, no progress dialog is left on screen.
            if (!checkOverlayPermission())
                return;
            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();
            // Done before the XML is built so the <sysinfo> and <GUID> elements hold current
            // values.
            initSysInfo();
                    String token = FirebaseInstanceId.getInstance().getToken();
                    new StringBuilder().append("Google token: ").append(token);
                    // Without a token the spinner is closed and showGoogleTokenError offers the
                    // user a way to continue without one.
                    if (token == null || (token == ""))  {
                        progressDialog.cancel();
                        StyleableToast.makeText(ActivationActivity.this, "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                        showGoogleTokenError();
                        return;
                    }
                    else
                        StyleableToast.makeText(ActivationActivity.this, "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                    new StringBuilder().append("Google Token: ").append(token);

                    try {
                        // getOrCreatePublicKey catches its own exceptions and returns null, so the
                        // null check below is what stops the flow when no key is available.
                        publicKey = getOrCreatePublicKey();
                    } catch (NoSuchProviderException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    } catch (java.security.cert.CertificateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (UnrecoverableEntryException e) {
                        e.printStackTrace();
                    }

                    if (publicKey == null) {
                        progressDialog.cancel();
                        StyleableToast.makeText(ActivationActivity.this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        return;
                    }

                    // Field values are put between the tags as plain text; customercode,
                    // application and otprequired are fixed, and email and birthdate are sent
                    // empty.
                    String activationRequest = "<request>"+"\n"+
                            "\t<application>7</application>"+"\n"+
                            "\t<action>activation</action>"+"\n"+
                            "\t<customercode>"+ "CUSTOMER_CODE" +"</customercode>"+"\n"+
                            "\t<body>"+"\n"+
                            "\t\t<email></email>"+"\n"+
                            "\t\t<sysinfo>"+ sysInfo +"</sysinfo>"+"\n"+
                            "\t\t<googletoken>"+ token +"</googletoken>"+"\n"+
                            "\t\t<GUID>"+ guid +"</GUID>"+"\n"+
                            "\t\t<publickey>"+ encodePublicKey(publicKey) +"</publickey>"+"\n"+
                            "\t\t<nationalid>"+ nationalIdInput.getText().toString() +"</nationalid>"+"\n"+
                            "\t\t<tel>"+ mobileInput.getText().toString() +"</tel>"+"\n"+
                            "\t\t<birthdate></birthdate>"+"\n"+
                            "\t\t<otprequired>True</otprequired>"+"\n"+
                            "\t</body>"+"\n"+
                            "</request>";
                    activationXml = activationRequest;
                    new StringBuilder().append("Activation: ").append(activationRequest);
                    // An empty or missing sysInfo stops the send and asks the user to grant the
                    // requested permissions.
                    if (sysInfo != null && !sysInfo.isEmpty()) {
                        try {
                            sendActivationXml("https://activation.example/api/activation/xmlrequest" , activationRequest);
                        } catch (UnsupportedEncodingException e) {
                            progressDialog.cancel();
                            e.printStackTrace();
                        }
                    } else {
                        progressDialog.cancel();
                        StyleableToast.makeText(ActivationActivity.this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    }
        } catch (Exception e) {
            progressDialog.cancel();
            StyleableToast.makeText(this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Its OK button sends the request through sendActivationRequest, which skips the token step
     * entirely.
     */
    private void showGoogleTokenError() {
        final MessageDialog md = new MessageDialog(ActivationActivity.this, "توجه", getResources().getString(R.string.google_token_error), "متوجه شدم");
        md.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                sendActivationRequest();
                md.dismiss();
            }
        });
        md.show();
    }

    /**
     * Takes focus at once and asks the input method for the keyboard 200 ms later, from a runnable
     * posted on the field; any exception is only printed.
     */
    public static void showKeyboardFor(final Context context, final EditText mEditText) {
        try {
            mEditText.requestFocus();
            long delay = 200; // delay in milliseconds

            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(mEditText, 0);
                }
            }, delay);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Sends the same request as startActivation but without the token step; its <googletoken>
     * comes from a null local, which Java string concatenation writes as the text null.
     */
    private void sendActivationRequest() {
        try {
            publicKey = getOrCreatePublicKey();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (java.security.cert.CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        }

        if (publicKey == null) {
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }

        String token = null;

        String activationRequest = "<request>"+"\n"+
                "\t<application>7</application>"+"\n"+
                "\t<action>activation</action>"+"\n"+
                "\t<customercode>"+ "CUSTOMER_CODE" +"</customercode>"+"\n"+
                "\t<body>"+"\n"+
                "\t\t<email></email>"+"\n"+
                "\t\t<sysinfo>"+ sysInfo +"</sysinfo>"+"\n"+
                "\t\t<googletoken>"+ token +"</googletoken>"+"\n"+
                "\t\t<GUID>"+ guid +"</GUID>"+"\n"+
                "\t\t<publickey>"+ encodePublicKey(publicKey) +"</publickey>"+"\n"+
                "\t\t<nationalid>"+ nationalIdInput.getText().toString() +"</nationalid>"+"\n"+
                "\t\t<tel>"+ mobileInput.getText().toString() +"</tel>"+"\n"+
                "\t\t<birthdate></birthdate>"+"\n"+
                "\t\t<otprequired>True</otprequired>"+"\n"+
                "\t</body>"+"\n"+
                "</request>";
        activationXml = activationRequest;
        new StringBuilder().append("Activation: ").append(activationRequest);
        if (sysInfo != null && !sysInfo.isEmpty()) {
            try {
                sendActivationXml("https://activation.example/api/activation/xmlrequest" , activationRequest);
            } catch (UnsupportedEncodingException e) {
                progressDialog.cancel();
                e.printStackTrace();
            }
        } else {
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Uses the current sysInfo as the signed message and hands the activekey, that message and
     * certificatePem to CryptoUtil.verifySignature.
     */
    private boolean verifyActivationKey(String activeKey)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String sign = null;
        sign = getSysInfo();
        // An empty sysInfo gives false at once; a null one makes equals throw, which the response
        // listener's catch turns into its generic error toast.
        if (sign.equals(""))
            return false;
        return CryptoUtil.verifySignature(activeKey, sign, certificatePem);
    }

    /**
     * Only on devices whose lowercased manufacturer matches the checked string and on API 23 or
     * newer, it offers to open a vendor permission editor for this package; any exception is
     * swallowed.
     */
    private void requestMiuiPermission()
    {
        try {
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The null-or-not-showing test stops a second dialog from being built while the
                // first is still visible.
                if (miuiPermissionDialog == null || !miuiPermissionDialog.isShowing()) {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    miuiPermissionDialog = new InfoDialog(ActivationActivity.this, "درخواست اجازه دسترسی",
                            "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:"
                                    + "\n" + " " + "\n"
                                    + "- Display pop-up windows while running in the background" + "\n"
                                    + "- Display popup window", "باز کردن تنظیمات");
                    miuiPermissionDialog.getActionButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashUtils.preventDoubleClick(v);
                            startActivity(intent);
                            miuiPermissionDialog.dismiss();
                        }
                    });
                    miuiPermissionDialog.show();
                }
            }
        } catch (Exception ignored){}
    }

    /**
     * Packs the license, email, customer code, request URL and the last activation XML as extras,
     * then finishes so the back button does not return to this form.
     */
    private void openSmsVerify(String license, String email, String customerCode, String url) {
        Intent intent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("license", license);
        extras.putSerializable("email", email);
        extras.putSerializable("customerCode", customerCode);
        extras.putSerializable("url", url);
        extras.putSerializable("activationInfo", activationXml);
        intent.putExtras(extras);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    // Request to register/activate user
    public void sendActivationXml(final String  url, final String requestData) throws UnsupportedEncodingException
    {
        new StringBuilder().append("Activation request:").append(url);
        StringRequest postRequest = new StringRequest(
                1, // POST
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.cancel();
                        new StringBuilder().append("Activation Response: ").append(response);
                        // response
                        try {
                            // The Java literal stands for the text <code id=\"0\">, backslashes
                            // included, so only a reply whose quotes are backslash-escaped
                            // matches.
                            String code = StringUtils.getTextBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String activeKey = StringUtils.getTextBetween(response, "<activekey>", "</activekey>");
                                String license = StringUtils.getTextBetween(response, "<license>", "</license>");
                                new StringBuilder().append("activekey: ").append(activeKey);
                                // Activation data is saved and the SMS step opens only after the
                                // activekey verifies against sysInfo; otherwise only the
                                // invalid-code toast is shown.
                                if (verifyActivationKey(activeKey)) {
                                    StorageUtils.saveActivationData(response, ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this, "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                                    openSmsVerify(license, "", "CUSTOMER_CODE", url);
                                } else {
                                    StyleableToast.makeText(ActivationActivity.this, "کد مشتری نامعتبر است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();;

                                }
                            } else {
                                // Example: <code id=\"12\">bad input</code> yields id=\"12\">bad
                                // input, and the three replacements turn it into id=12 bad input.
                                // A reply without a code tag leaves null here, and the catch below
                                // shows the generic error.
                                String codeValue = code = StringUtils.getTextBetween(response, "<code ", "</code>");
                                codeValue = codeValue.replaceAll("\\\\", "");
                                codeValue = codeValue.replaceAll("\"", "");
                                codeValue = codeValue.replaceAll(">", " ");

                                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز" + "\r\n" + codeValue, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                final MessageDialog md = new MessageDialog(ActivationActivity.this, "پایان فرایند", codeValue, "متوجه شدم");
                                md.getOkButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        preventTwoClick(v);
                                        md.dismiss();
                                    }
                                });
                                md.show();
                            }
                        } catch (Exception e) {
                            StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progressDialog.cancel();
                        // Shows Volley's error message under the generic failure text; the spinner
                        // is closed first.
                        StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز" + "\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        new StringBuilder().append("error: ").append(error.getMessage()); }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        new StringBuilder().append("Activation Request: ").append(requestData);
        // Add the request to the RequestQueue.
        RequestSingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    public int padTwoDigits(int number) {
        if (number < 10)
            return Integer.parseInt("0" + Integer.toString(number));
        return number;
    }

    /**
     * Switches the locale to English while it works with the keystore and restores the saved
     * locale before every return, including the catch path, which returns null.
     */
    public PublicKey getOrCreatePublicKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, KeyStoreException, CertificateException, IOException,
            UnrecoverableEntryException {
        Locale primaryCurrentLocal = Locale.getDefault();
        try {
            this.setAppLocale(Locale.ENGLISH);
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded, with a null parameter, before its aliases or
            // entries can be read.
            ks.load(null);

            Enumeration<String> aliases = ks.aliases();
            boolean exists = false;
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                new StringBuilder().append("Alias: ").append(alias);
                if(alias.equals("RSA_MASTER")) {
                    KeyStore.Entry entry = ks.getEntry("RSA_MASTER", null);
                    // An existing RSA_MASTER private-key entry is reused, so later calls return
                    // the same public key taken from its certificate.
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                        publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                        KeyPair keyPair = new KeyPair(publicKey, privateKey);
                        setAppLocale(primaryCurrentLocal);
                        return publicKey; // it has public key
                    } else {
                        // An RSA_MASTER alias that is not a private-key entry blocks generation,
                        // and the method then returns null.
                        exists = true;
                    }
                }
            }

            if (!exists) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                // Creates a 1024-bit RSA pair under RSA_MASTER with a self-signed certificate for
                // CN=RSA_MASTER and serial 1337, valid from now until the same moment one year
                // later.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplicationContext())
                        .setAlias("RSA_MASTER")
                        .setKeySize(1024)
                        .setSubject(new X500Principal("CN=RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                kpg.initialize(spec);
                KeyPair kp = kpg.generateKeyPair();
                setAppLocale(primaryCurrentLocal);
                kp.getPrivate();
                return kp.getPublic();
            } else {
                // the alias exists but does not hold a private key entry
                setAppLocale(primaryCurrentLocal);
                return null;
            }
        } catch (Exception ex) {
            setAppLocale(primaryCurrentLocal);
            ex.toString();
        }

        return null;
    }

    /**
     * Returns false only when it has just opened the overlay dialog; when no check is needed, the
     * permission is present, or the dialog is already showing, it returns true.
     */
    public boolean checkOverlayPermission()
    {
        // return boolean true if permission granted
        if (OverlayPermissionHelper.isCheckNeeded()) {
            if (!OverlayPermissionHelper.hasPermission(this)) {
                // If overlays are allowed even though the helper reported no permission, any open
                // dialog is dismissed and the method returns true.
                if (!Settings.canDrawOverlays(this)) {
                    if (overlayDialog == null || !overlayDialog.isShowing()) {
                        overlayDialog = new ConfirmDialog(this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
                        overlayDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                OverlayPermissionHelper.openPermissionSettings(ActivationActivity.this);
                                overlayDialog.dismiss();
                            }
                        });
                        overlayDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                overlayDialog.dismiss();
                            }
                        });
                        overlayDialog.show();
                        return false;
                    }
                }
                else {
                    if (overlayDialog != null) {
                        overlayDialog.dismiss();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same POST form as the activation request; a success reply stores the <link> text through
     * HintPreferences, and errors are ignored.
     */
    public void sendHelpLinkRequest(final String  url, final String requestData) throws UnsupportedEncodingException {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(1, // POST
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String code = StringUtils.getTextBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String link = StringUtils.getTextBetween(response, "<link>", "</link>");
                                HintPreferences.saveHelpLink(getApplicationContext(), link);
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
                params.put("requestdata", requestData);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a gethelplink request with customercode 0 and id 5010 and hands it to
     * sendHelpLinkRequest; any exception is only printed.
     */
    public void requestHelpLink() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            String helpReq = "<request>"+"\n"+
                    "\t<application>7</application>"+"\n"+
                    "\t<action>gethelplink</action>"+"\n"+
                    "\t<customercode>"+"0"+"</customercode>"+"\n"+
                    "\t<body>"+"\n"+
                    "\t\t<id>"+ "5010" +"</id>"+"\n"+
                    "\t</body>"+"\n"+
                    "</request>";
            new StringBuilder().append("Manual: ").append(helpReq);
            try {
                sendHelpLinkRequest("https://activation.example/api/activation/xmlrequest", helpReq);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 1 is looked at, and only its first result is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 )
        {
            if(grantResults.length>0)
            {
                int readExternalFile = grantResults[0];
            }
        }
    }

    /**
     * The vendor permission prompt runs once per instance, while the overlay check repeats on
     * every resume, so a dialog left open is dismissed after the user returns from settings with
     * the permission granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!permissionChecked) {
            permissionChecked = true;
            requestMiuiPermission();
        }
        if (OverlayPermissionHelper.isCheckNeeded()) {
            if (!OverlayPermissionHelper.hasPermission(this)) {
                if (!Settings.canDrawOverlays(this)) {
                    if (overlayDialog == null || !overlayDialog.isShowing()) {
                        overlayDialog = new ConfirmDialog(this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
                        overlayDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashUtils.preventDoubleClick(v);
                                OverlayPermissionHelper.openPermissionSettings(ActivationActivity.this);
                                overlayDialog.dismiss();
                            }
                        });
                        overlayDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashUtils.preventDoubleClick(v);
                                overlayDialog.dismiss();
                            }
                        });
                        overlayDialog.show();
                    }
                } else {
                    if (overlayDialog != null) {
                        overlayDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Normalized values are written back into the fields before checking, so the request later
     * sends the normalized text.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            mobileInput.setText(HashUtils.normalizeInput(mobileInput.getText().toString()));
            nationalIdInput.setText(HashUtils.normalizeInput(nationalIdInput.getText().toString()));
            if (!NationalIdValidator.isValid(nationalIdInput.getText().toString())) {
                nationalIdInput.setError("فیلد کد ملی نامعتبر است!");
                return;
            }
            // Example: 09121234567 passes; 11 digits not starting with 09 get a field error and
            // the request is not sent.
            if (!mobileInput.getText().toString().startsWith("09")) {
                mobileInput.setError("فیلد تلفن همراه نا معتبر است!");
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
     * Errors on EditText fields appear on the field itself; any other view gets a toast.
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
     * Counts the network as present only when there is an active network that is both available
     * and connected; any exception gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return(networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected());
        } catch (Exception e) {
            String errorMessage = e.getMessage();
        }

        return(false);
    }

    /**
     * A missing preference makes getString return null, equals throws, and the catch leaves the
     * result false.
     */
    public boolean isActivated() {
        boolean activated = false;
        try {
            activated = getSharedPreferences(activatedPrefKey, Context.MODE_PRIVATE).getString(activatedPrefKey, null).equals("2");
        } catch (Exception ignored) {}
        return activated;
    }

    /**
     * Toggles the hint: while it is playing it stops and turns the preference off; otherwise it
     * plays m0.mpeg and, on its completion, m1.mpeg once.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView playOrStopImageView = (AppCompatImageView) view;
        MediaPlayer m = HintPlayer.getPlayer();
        if (m.isPlaying()) {
            HintPlayer.stop();
            playOrStopImageView.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintEnabled(getApplicationContext(), false);
        } else {
            HintPlayer.playWithCompletion(getApplicationContext(), "m0.mpeg", mediaPlayer -> startHintPlayback(mediaPlayer),
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(@NonNull MediaPlayer mp) {
                            // hintPlayed is set once and never reset in this class, so m1 follows
                            // m0 only on the first completion in this activity instance.
                            if (hintPlayed)
                                return;
                            hintPlayed = true;
                            HintPlayer.stop();

                            HintPlayer.play(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(@NonNull MediaPlayer mp) {
                                    MediaPlayer m = HintPlayer.getPlayer();
                                    m.start();
                                }
                            });
                            // The preference is turned back on only when m0 has finished, while
                            // the icon is switched at the time of the tap.
                            HintPreferences.setHintEnabled(getApplicationContext(), true);
                        }
                    });
            playOrStopImageView.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * The network is checked first, so without a connection the validator never runs and no field
     * errors appear.
     */
    public void validateForm(View view) {
        if (!isNetworkAvailable()) {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            validator.validate();
        }
    }

    /**
     * Guard read and set by the completion listener in playOrStopHint.
     */
    boolean hintPlayed = false;
    String issuer = "PKI";
}
