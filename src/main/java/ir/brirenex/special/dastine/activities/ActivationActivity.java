/*
 * Runs the first-launch activation flow. It screens the device, collects a national ID and mobile
 * number, creates or reuses an RSA key in the Android keystore, posts an XML activation request,
 * and verifies the signed reply before handing off to SMSVerifyActivity. onCreate screens the
 * device and sends a user already marked as activated straight to MKeyoneActivity; otherwise it
 * prepares the system-info value, the notification channel, a topic subscription and the help
 * audio. A submission goes from validateForm through the Validator to onValidationSucceeded and
 * then onClickActivate; when no messaging token is available, showNotificationWarning leads to
 * activeUserWithoutNotification instead. Both request builders read the shared fields systemInfo,
 * uniqueID and publicKey, which getInfo and generatingMasterRSAKey fill, and activationInfo
 * carries the built XML on to the next screen.
 */
package ir.brirenex.special.dastine.activities;

import android.app.Activity;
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
import android.security.keystore.KeyProperties;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

import device.check.DeviceCheck;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.AudioPlayer;
import ir.co.quaberex.dastine.MKeyoneActivity;
import ir.co.quaberex.dastine.R;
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

import taldabex.RequestSingleton;
import prirobex.ApduUtil;

/**
 * Implements Validator.ValidationListener so that validator.validate(), started from validateForm,
 * reports back through onValidationSucceeded or onValidationFailed; the annotated EditText fields
 * below are what the validator inspects.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Saripaar checks this field on validate(): empty text fails NotEmpty and anything other than
     * exactly 10 characters fails Length. Length counts raw characters, so digits typed in a
     * non-Latin script pass here and are converted only in onValidationSucceeded.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    EditText txtNationalId;

    /**
     * Exactly 11 characters are required here, and onValidationSucceeded also demands the 09
     * prefix, so a value such as 09123456789 passes both stages.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    EditText txtMobileNo;

    /**
     * Besides showing the version label, this view is the attachment probe for the delayed
     * auto-play in onCreate.
     */
    TextView lblVersion;

    ImageButton btnDastine, btnMkeyone;

    // send this to server while asking for activation
    private String systemInfo;
    /**
     * Holds the last activation XML built by onClickActivate or activeUserWithoutNotification;
     * goToActivateUserActivity forwards it as the activationInfo extra.
     */
    String activationInfo;

    /**
     * Shared progress dialog, shown in onClickActivate and cancelled by each exit of the request
     * flow, including the Volley callbacks and the activity transitions.
     */
    ProgressDialog csprogress;

    // GUID sent with the activation request
    String uniqueID;

    // public key
    PublicKey publicKey;

    // activator cert
    public String activatorCert = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";


    public String LICESNE_TAG = "APP_LICENSE";
    public static String ACTIVATION_USER_INFO = "ACTIVATION_USER_INFO";
    public String SHOULD_ACTIVATE = "SHOULD_ACTIVATE";
    /**
     * Used by userIsActivated as both the SharedPreferences file name and the key inside it; only
     * a stored value of "2" counts as activated.
     */
    public static String USER_ACTIVATED = "USER_ACTIVATED";

    /**
     * Single overlay-permission dialog shared by checkPermission and onResume; the isShowing test
     * in both keeps a second copy from stacking while one is visible.
     */
    CustomAlertDialog customAlertDialog_notXiaomi;
    /**
     * Makes xiaomiPermission run only on the first onResume of each activity instance.
     */
    boolean isShowedPermissionDialog = false;
    n.a.a.a pdate;
    n.a.a.b_2 pdformater;
    private String email;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Filled by the date picker callback: faBirthDate is year/MM/dd text built from the picker's
     * values, and enBirthDate is read back from pdate after pdformater.a has been called on it.
     */
    String faBirthDate, enBirthDate;

    /**
     * Built once in onCreate; its selection callback fills the birth-date fields and then moves
     * focus to the mobile field.
     */
    PersianDatePickerDialog picker;
    ir.hamsaa.persiandatepicker.h.a persianCalendar;


    Validator validator; // form validator

    /**
     * Order matters here. Night mode is forced before super.onCreate so the first inflation uses
     * the light theme, and the font interceptor is registered before setContentView so this
     * layout's views pass through it. Both early exits happen before any dialogs, listeners or
     * network requests are created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        // calligraphy
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/desired_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();

        CalligraphyInterceptor calligraphyInterceptor = new CalligraphyInterceptor(config);
        // ViewPump.init installs the interceptor in a static holder, so every onCreate sets it
        // again; it has to precede setContentView to affect this layout.
        ViewPump.init(ViewPump.b().addInterceptor(calligraphyInterceptor).build());
        // end of calligraphy

        setContentView(R.layout.activity_activation);

        // A second instance launched on top of an existing task closes at once, leaving the task's
        // root activity as the only activation screen.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // onRisk calls finish() when the device screen fails, but finish() does not stop onCreate;
        // the isFinishing check is what keeps the rest of the setup from running.
        onRisk();
        if (isFinishing()) return;

        // Created before the activation check so that goToMainActivity, reached from this path,
        // finds a non-null dialog to cancel.
        csprogress = new ProgressDialog(this);

        // Tapping a non-empty field selects its whole text, so the next keystroke replaces the old
        // number instead of appending to it.
        txtMobileNo = findViewById(R.id.txtmobileNo);
        txtMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtMobileNo.getText().toString().isEmpty())
                    txtMobileNo.setSelection(0, txtMobileNo.getText().length());
            }
        });
        txtNationalId = findViewById(R.id.txtNationalId);
        txtNationalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtNationalId.getText().toString().isEmpty())
                    txtNationalId.setSelection(0, txtNationalId.getText().length());
            }
        });

        // validation
        validator = new Validator(this);
        validator.setValidationListener(this);

        lblVersion = findViewById(R.id.lblVersion);

        // if user is already activated
        if (userIsActivated()) {
            // An activated user skips the form, and goToMainActivity calls finish(); the
            // statements after this if/else still run, so the picker, the help-link request and
            // the delayed auto-play are still set up.
            goToMainActivity();
        } else {
            // first open activation form
            lblVersion.setText("Version: 2.8.0-36");

            // Computes systemInfo before the user submits; onClickActivate calls
            // setSystemInformation again, but getInfo then returns the cached field.
            try {
                setSystemInformation();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Create channel to show notifications.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Notification channels exist only from API 26 (O); on older versions this block
                // is skipped.
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                String id = getString(R.string.default_notification_channel_id);
                String name = getString(R.string.default_notification_channel_name);
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel mChannel;
                mChannel = new NotificationChannel(id, name, importance);

                notificationManager.createNotificationChannel(mChannel);
            }

            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                    String msg = "Key: " + key + " Value: " + value;
                }
            }

            // Initialises the messaging library and subscribes to the topic "weather". The
            // listener shows the subscribed text unless task.n() returns false, in which case the
            // failure text is shown. An exception from initialisation is swallowed, so the form
            // still loads.
            try {
                FirebaseApp.initializeApp(getApplicationContext());
                FirebaseMessaging.d().l("weather").addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                String msgSub = getString(R.string.msg_subscribe_failed);
                                if (!task.n()) {
                                    msg = msgSub;
                                }
                                String TAG = "PKI";
                                StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).j();
                            }
                        });
            } catch (Exception e) {
                e.toString();
            }
        }
        // These two objects are reused by every date selection, so they keep the values of the
        // last selection.
        pdate = new n.a.a.a();
        pdformater = new n.a.a.b_2();

        // The chained calls configure the picker once; the anonymous callback is where a selected
        // date is turned into the birth-date fields.
        picker = new PersianDatePickerDialog(ActivationActivity.this).n("تأیید").g(20).m(20).l("انصراف").k(1300).j(1390).h(1360, 1, 1).f(getResources().getColor(R.color.black)).p(2).o(true).i(new ir.hamsaa.persiandatepicker.f.b_2() {

            @Override
            public void onDateSelected(ir.hamsaa.persiandatepicker.f.a persianCalendar) {
                int getyear = persianCalendar.i();
                int getmonth = persianCalendar.e();
                int getday = persianCalendar.g();
                // Pads month and day as text: year 1365, month 3, day 7 gives "1365/03/07", while
                // values of 10 and above are appended as they are.
                faBirthDate = "" + getyear + "/" + ((getmonth < 10) ? "0" + getmonth : getmonth) + "/" + ((getday < 10) ? "0" + getday : getday);
                pdate.Q(getyear);
                // add_zero returns an int, so no padding reaches pdate: add_zero(3) parses "03"
                // and yields 3.
                pdate.P(add_zero(getmonth));
                pdate.O(add_zero(getday));
                pdformater.a(pdate);

                enBirthDate = pdate.s() + "/" + pdate.r() + "/" + pdate.q();

                // Moves focus to the mobile field after a date is chosen; showSoftKeyboard asks
                // for the keyboard only after a 200 ms delay.
                showSoftKeyboard(ActivationActivity.this, txtMobileNo);
            }

            public void onDismissed() {

            }
        });

        // fillForm only calls userIsActivated and discards the result, so no field is prefilled
        // here.
        fillForm();

        // The help-link request is sent on every launch, activated or not; its result is stored
        // asynchronously by connectManualService.
        try {
            getAudioPlayerLink();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // check if we must autoplay
        AppCompatImageView ivHint = findViewById(R.id.ivPlayHint);
        // The icon reflects the stored auto-play preference at once, before any audio has started.
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext())) {
            ivHint.setImageResource(R.drawable.volume_off);
        }

        // player
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms later. isAttachedToWindow skips the work if the layout has been
                // detached by then, for example after the activity finished. performClick runs the
                // hint view's own click handler, and only then is Util.disableView applied to it.
                if (lblVersion.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(getApplicationContext())) {
                    ivHint.performClick();
                    Util.disableView(ivHint);
                }
            }
        }, 2000);
    }

    private void fillForm() {
        userIsActivated();
    }

    /**
     * Assigns whatever getInfo yields; getInfo returns the field whenever it is non-null, so later
     * calls keep the first value for the life of this instance.
     */
    private void setSystemInformation() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        systemInfo = getInfo();
    }

    /**
     * Returns the Base64 text of getEncoded(), which for a public key is its X.509
     * SubjectPublicKeyInfo encoding; this becomes the publickey element of the activation XML.
     */
    public static String convertPublicToString(PublicKey publicKey) {
        byte[] publicKeyBytes = publicKey.getEncoded();
        String pubB64 = ApduUtil.toBase64(publicKeyBytes);
        return pubB64;
    }

    /**
     * Returns the public half of the keystore pair under alias RSA_MASTER, creating the pair on
     * first use. An existing private-key entry is reused, a missing alias triggers generation, and
     * an alias holding some other entry type yields null. Every exception inside the try is caught
     * and also yields null, so callers see failure only as a null result. The public key is also
     * written to the publicKey field; the private key stays in the keystore entry.
     */
    public PublicKey generatingMasterRSAKey() throws NoSuchProviderException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            KeyStoreException, CertificateException, IOException,
            UnrecoverableEntryException {

        PrivateKey privateKey = null;
        KeyPair keyPair = null;
        String alias = "RSA_MASTER";
        KeyPairGenerator keyGen = null;
        KeyStore keyStore = null;

        // Save current system language
        Locale defaultLocale = Locale.getDefault();
        try {
            // Key generation runs under the English locale. The saved default is put back before
            // each return and in the catch.
            setLocale(Locale.ENGLISH);
            // AndroidKeyStore is loaded with a null parameter before its aliases can be listed;
            // entries persist across launches, which is what makes the reuse branch reachable.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            // Set only when RSA_MASTER exists but is not a private-key entry; that case returns
            // null rather than overwriting the entry.
            boolean isNotMade = false;
            while (aliases.hasMoreElements()) {
                String s = aliases.nextElement();
                String msg = "Alias: " + s;
                if (s.equals(alias)) {
                    KeyStore.Entry aliasEntity = keyStore.getEntry(alias, null);

                    if (!(aliasEntity instanceof KeyStore.PrivateKeyEntry)) {
                        isNotMade = true;
                    } else {
                        privateKey = ((KeyStore.PrivateKeyEntry) aliasEntity).getPrivateKey();
                        publicKey = ((KeyStore.PrivateKeyEntry) aliasEntity).getCertificate().getPublicKey();
                        keyPair = new KeyPair(publicKey, privateKey);

                        // The locale is restored before this early return as well; otherwise the
                        // English default would stay in effect for the rest of the process.
                        setLocale(defaultLocale);
                        return publicKey;

                    }
                }
            }
            if (isNotMade == false) {
                // A 1024-bit RSA pair with a self-signed certificate named CN=RSA_MASTER and
                // serial 1337, valid from the current moment until the same moment one year later,
                // as built from the two Calendar instances below.
                keyGen = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplicationContext()).setAlias(alias).setKeySize(1024).setSubject(
                        new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.valueOf(1337)).setStartDate(
                                start.getTime()).setEndDate(end.getTime()).build();
                keyGen.initialize(spec);
                // generateKeyPair both creates the pair and stores it under the alias, so the next
                // call finds it in the alias loop and reuses it.
                keyPair = keyGen.generateKeyPair();

                // Reset system language and back current language to system
                setLocale(defaultLocale);

                privateKey = keyPair.getPrivate();
                publicKey = keyPair.getPublic();
                return publicKey;

            } else {
                setLocale(defaultLocale);
                return null;
            }
        } catch (Exception e) {
            // Any failure, including keystore or provider errors, restores the locale and reports
            // null, so the checked exceptions in the signature do not leave this body.
            setLocale(defaultLocale);
            java.lang.String s = e.toString();
            return null;
        }
    }

    /**
     * Changes both the JVM default locale and the application's resource configuration, so
     * formatting through either source follows the given locale until it is changed again.
     */
    private void setLocale(Locale en) {
        // Reset system default language
        Locale.setDefault(en);
        // Force updating recourses with specified language
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = en;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Drives the main submission: the permission check, the messaging token, the key, the XML and
     * then the POST. Each failure exit cancels the progress dialog and shows a toast, and the
     * outer catch turns any unexpected exception into the generic licensing error toast.
     */
    public void onClickActivate() {
        try {

            // check permission again
            if (!checkPermission())
                return;

            // check google token first
            csprogress.setMessage("در حال فعالسازی ...");
            // The progress dialog is shown only after the permission check passes, so that early
            // return needs no cancel.
            csprogress.show();
            // Called again so that systemInfo is present even if the call in onCreate threw;
            // getInfo returns the cached value when one exists.
            setSystemInformation();

            // google token
            String gotkn = FirebaseInstanceId.i().n();
            String msg = "Google token: " + gotkn;
            // A missing or empty token cancels the progress dialog and hands off to
            // showNotificationWarning, whose confirm button continues with
            // activeUserWithoutNotification; the rest of this method does not run on that path.
            if (gotkn == null || gotkn.isEmpty()) {
                csprogress.cancel();
                StyleableToast.makeText(this,
                        "خطا در اتصال به سرورهای نوتیفیکیشن!", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Information).j();
                // ask user to complete future action
                showNotificationWarning();
                return;
            } else {
                StyleableToast.makeText(this,
                        "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Successfull).j();
            }

            java.lang.String m = "Google Token: " + gotkn;

            // private key
            try {
                // A null result stands for every keystore failure, because generatingMasterRSAKey
                // catches its own exceptions; the null test below is the real error check.
                publicKey = generatingMasterRSAKey();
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
                csprogress.cancel();
                StyleableToast.makeText(this,
                        "خطا در تولید کلید!", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).j();
                return;
            }

            // email, national code, mobile, birthdayte
            // make xml request
            java.lang.String xml = "<request>\n" +
                    "\t<application>7</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" + systemInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + gotkn + "</googletoken>\n" +
                    "\t\t<GUID>" + uniqueID + "</GUID>\n" +
                    "\t\t<publickey>" + convertPublicToString(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + txtNationalId.getText().toString() + "</nationalid>\n" +
                    "\t\t<tel>" + txtMobileNo.getText().toString() + "</tel>\n" +
                    "\t\t<birthdate></birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";

            // Saved so the same XML can be forwarded to SMSVerifyActivity after a successful
            // reply. uniqueID is assigned only on getInfo's hashing path, so when systemInfo came
            // from a stored license, the GUID element carries the text null.
            activationInfo = xml;

            msg = "Activation: " + xml;

            // A null or empty systemInfo stops here with a request to grant permissions, and no
            // network call is made.
            if (systemInfo != null && !systemInfo.isEmpty()) {
                connectRegisterService(activationURL, xml);
            } else {
                csprogress.cancel();
                StyleableToast.makeText(this,
                        "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).j();
            }
        } catch (Exception e) {
            csprogress.cancel();
            StyleableToast.makeText(this,
                    "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG,
                    R.style.myToast_Is_Error).j();
        }
    }

    /**
     * Produces the device value sent as sysinfo and used in signature checks. A non-null
     * systemInfo is returned as it is. Otherwise the value c_2.d returns for the stored license
     * and the sysinfo delimiters is used when it is non-null. Failing that, uniqueID is encoded as
     * UTF-16LE, passed through ApduUtil.hash and Base64-encoded; that last result is returned, but
     * systemInfo is left null until setSystemInformation assigns it.
     */
    private String getInfo() throws NoSuchAlgorithmException {
        String out = systemInfo;
        if (systemInfo == null) {
            out = l.a.a.a.c_2.d(SharedPrefrencesFunctions.restoreLicense(this), "<sysinfo>", "</sysinfo>");
            systemInfo = out;

            if (out != null)
                return out;

            // An existing uniqueID is reused, so the hash stays the same within this activity
            // instance; a new instance generates a fresh UUID.
            if (uniqueID == null || uniqueID.equals(""))
                uniqueID = UUID.randomUUID().toString();

            // UTF-16LE takes two bytes per character, so the 36-character UUID string gives 72
            // input bytes to the hash.
            String encodedGp =
                    ApduUtil.toBase64(ApduUtil.hash(uniqueID.getBytes(StandardCharsets.UTF_16LE), 0,
                            uniqueID.getBytes(StandardCharsets.UTF_16LE).length));

            out = encodedGp;
        }
        return out;
    }

    String activationURL = "https://activation.example/api/activation/xmlrequest";
    String activationURL2 = "https://activation.example/api/activation/xmsrequest?requestdata=";

    String TAG = "PKI";

    /**
     * Posts manualXML as the form field requestdata. Only a reply whose code reads success updates
     * the stored audio link; a parsing error is printed and a network error is ignored, so the
     * earlier stored link remains.
     */
    public void connectManualService(String url, final String manualXML) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The delimiter holds literal backslashes before the quotes, so it
                            // matches replies whose quotes arrive backslash-escaped, as in <code
                            // id=\"0\">.
                            String code = l.a.a.a.c_2.d(response, "<code id=\\\"0\\\">",
                                    "</code>");
                            if (code != null && code.equals("success")) {
                                String resLink = l.a.a.a.c_2.d(response,
                                        "<link>", "</link>");
                                PrefrencesHelper.setAudioLink(getApplicationContext(), resLink);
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
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();
                params.put("requestdata", manualXML);
                return params;
            }
        };

        // The request is queued asynchronously and this method returns at once.
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the activation XML and handles the reply in the listeners. Success needs a code of
     * success and an activekey that validateLicense accepts; only then is the full reply saved as
     * the license and SMSVerifyActivity started. Any other code is shown to the user in a toast
     * and an error dialog.
     */
    public void connectRegisterService(String url, final String registerXml) {
        java.lang.String msg = "Activation request:" + url;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cancelled first, so every branch below, including the exception path,
                        // leaves no progress dialog open.
                        csprogress.cancel();
                        String msg = "Activation Response: " + response;
                        try {

                            String code = l.a.a.a.c_2.d(response, "<code id=\\\"0\\\">",
                                    "</code>");
                            if (code != null && code.equals("success")) {
                                // get active key
                                String activeKey = l.a.a.a.c_2.d(response,
                                        "<activekey>", "</activekey>");

                                // The text of the license element is passed on as the license
                                // extra, while the whole response is what gets saved.
                                String message = l.a.a.a.c_2.d(response,
                                        "<license>", "</license>");

                                msg = "activekey: " + activeKey;

                                // A false result saves nothing; a thrown exception, such as one
                                // from a null sysinfo, falls to the catch below and shows the
                                // generic error toast.
                                if (validateLicense(activeKey)) {
                                    // store this license
                                    SharedPrefrencesFunctions.saveLicense(response, ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this,
                                            "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG,
                                            R.style.myToast_Is_Successfull).j();

                                    // The customer code argument is the same literal placed in the
                                    // request XML, and the email is passed as an empty string.
                                    goToActivateUserActivity(message, "", "YOUR_CUSTOMER_CODE", url);

                                } else {
                                    StyleableToast.makeText(ActivationActivity.this,
                                            "کد مشتری نامعتبر است", Toast.LENGTH_LONG,
                                            R.style.myToast_Is_Error).j();
                                }
                            } else {
                                // show message code
                                String messageCode = l.a.a.a.c_2.d(response,
                                        "<code ", "</code>");
                                // Cleans the code text for display: a fragment such as
                                // id=\"12\">Invalid becomes id=12 Invalid, as backslashes and
                                // quotes are removed and > turns into a space. A null messageCode
                                // throws here and ends in the catch's generic toast.
                                messageCode = messageCode.replaceAll("\\\\", "").
                                        replaceAll("\"", "").replaceAll(">", " ");
                                StyleableToast.makeText(ActivationActivity.this,
                                        "خطا در فرایند بررسی مجوز\r\n" + messageCode,
                                        Toast.LENGTH_LONG,
                                        R.style.myToast_Is_Error).j();
                                // The dialog repeats the cleaned code text, so it stays on screen
                                // after the toast has expired.
                                CustomErrorDialog customErrorDialog = new CustomErrorDialog(ActivationActivity.this,
                                        "پایان فرایند", messageCode, "متوجه شدم");
                                customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivationActivity.preventTwoClick(v);
                                        customErrorDialog.dismiss();

                                    }
                                });
                                customErrorDialog.show();
                            }
                        } catch (Exception e) {
                            StyleableToast.makeText(ActivationActivity.this,
                                    "خطا در فرایند بررسی مجوز",
                                    Toast.LENGTH_LONG,
                                    R.style.myToast_Is_Error).j();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures also cancel the dialog; when error.getMessage() is null, the
                // toast shows the text null after the line break.
                csprogress.cancel();
                StyleableToast.makeText(ActivationActivity.this,
                        "خطا در فرایند بررسی مجوز\r\n" + error.getMessage(),
                        Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).j();
                java.lang.String s = "error: " + error.getMessage();
            }
        }) {
            // For a POST request, Volley sends getParams as a URL-encoded form body, so the server
            // receives the XML in the requestdata field.
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<java.lang.String, java.lang.String> params = new HashMap<java.lang.String, java.lang.String>();

                params.put("requestdata", registerXml);
                return params;
            }
        };

        msg = "Activation Request: " + registerXml;

        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns false for an empty sysinfo, and otherwise takes the verdict from
     * ApduUtil.verifySignature over the active key, this device's sysinfo and the bundled
     * activatorCert. A null sysinfo throws at the equals call instead.
     */
    private boolean validateLicense(java.lang.String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        java.lang.String sysinfo = getInfo(); // <sysinfo> which is sent to remote server
        if (sysinfo.equals(""))
            return false;
        return ApduUtil.verifySignature(activeKey, sysinfo, activatorCert);
    }


    /**
     * Calling finish() after startActivity keeps this screen out of the back stack; the progress
     * dialog is cancelled before the window goes away.
     */
    private void goToMainActivity() {
        startActivity(new Intent(getApplicationContext(), MKeyoneActivity.class));
        if (csprogress != null)
            csprogress.cancel();
        finish();
    }

    /**
     * Packs the license text, email, customer code, request URL and the stored activationInfo as
     * Serializable String extras for SMSVerifyActivity, then finishes so that back navigation does
     * not return to the form.
     */
    private void goToActivateUserActivity(java.lang.String license, java.lang.String mail,
                                          java.lang.String customerCode, java.lang.String url) {
        Intent intent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("license", license);
        bundle.putSerializable("email", mail);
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
     * Focus is requested at once, but the keyboard is requested 200 ms later on the view's message
     * queue; an exception such as a null editText is printed rather than thrown.
     */
    public static void showSoftKeyboard(final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared AudioPlayer is also released in onPause, so audio stops as soon as this
        // screen is paused, not only when it is destroyed.
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }

    /**
     * Numeric only: for 0 to 9 it parses "0"+num, which equals num again (5 gives "05" and then
     * 5), and 10 or more is returned directly. A negative num produces text such as "0-3", which
     * parseInt rejects with NumberFormatException.
     */
    public int add_zero(int num) {
        if (num < 10) {
            return Integer.parseInt("0" + java.lang.Integer.toString(num));
        }
        return num;
    }

    /**
     * True only when an active network exists and reports itself both available and connected; any
     * exception yields false.
     */
    public boolean isConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception e) {
            java.lang.String message = e.getMessage();
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Disables the view at once and re-enables it 500 ms later through the view's own message
     * queue, which absorbs rapid repeat taps.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    private void showDatePicker() {
        picker.q();
    }

    /**
     * Applies only on Android 10 and above. It returns false only when it has just shown the
     * overlay dialog; if that dialog is already visible, the permission is granted, or the device
     * is below Android 10, it returns true.
     */
    public boolean checkPermission() {
        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (!PermissionsUtil.checkDrawOverlayPermission(this)) {
                // draw over
                if (!Settings.canDrawOverlays(this)) {
                    if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                        customAlertDialog_notXiaomi = new CustomAlertDialog(ActivationActivity.this,
                                "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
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
                    // When the system grants the permission but PermissionsUtil still reports
                    // false, any stale dialog is dismissed and the method goes on to return true.
                    if (customAlertDialog_notXiaomi != null)
                        customAlertDialog_notXiaomi.dismiss();
                }
                // end draw over
            }
        }
        return true;
    }

    /**
     * The manufacturer-specific prompt runs once per instance, while the overlay check runs on
     * every resume, so coming back from the settings screen re-evaluates the permission and closes
     * or shows the dialog again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isShowedPermissionDialog) {
            isShowedPermissionDialog = true;
            xiaomiPermission();
        }

        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (!PermissionsUtil.checkDrawOverlayPermission(this)) {
                // draw over
                if (!Settings.canDrawOverlays(this)) {
                    if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                        customAlertDialog_notXiaomi = new CustomAlertDialog(ActivationActivity.this,
                                "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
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
                    if (customAlertDialog_notXiaomi != null)
                        customAlertDialog_notXiaomi.dismiss();
                }
                // end draw over
            }
        }
    }

    /**
     * Only the first grant result for REQUEST_READ_PHONE_STATE is read and nothing acts on it;
     * other request codes fall through the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
            }
        }
    }

    /**
     * Runs after the annotation rules pass. Digits are normalised first, so the national-code
     * check and the 09 test see Latin digits, and the converted text is written back so the XML
     * uses it too. onClickActivate starts only when both checks pass.
     */
    @Override
    public void onValidationSucceeded() {
        try {
            EditText txtMobileNo = this.txtMobileNo;
            txtMobileNo.setText(Util.changeNumberToEnglish(txtMobileNo.getText().toString()));
            EditText txtNationalCode = this.txtNationalId;
            txtNationalCode.setText(Util.changeNumberToEnglish(txtNationalCode.getText().toString()));

            if (!UserDataFragment.validateNationalCode(txtNationalCode.getText().toString())) {
                txtNationalCode.setError("فیلد کد ملی نامعتبر است!");
            } else if (!txtMobileNo.getText().toString().startsWith("09")) {
                txtMobileNo.setError("فیلد تلفن همراه نا معتبر است!");
            } else {
                onClickActivate();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each failing view gets its own error text; a failure on anything other than an EditText is
     * shown as a toast instead.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(this, message, Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).j();
            }
        }
    }

    /**
     * Guards the chained second track: once it is set, later completions of m0 in this instance no
     * longer start m1.
     */
    boolean secondSongPlayed = false;

    /**
     * Toggles the hint audio. A tap while audio plays stops it and turns auto-play off. Otherwise
     * m0.mpeg is prepared and started, and when it completes, m1.mpeg follows once per instance
     * and auto-play is switched on, so auto-play becomes true only after the first track has
     * played to its end.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView ivHint = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            // stop completely
            AudioPlayer.stopLocally();
            ivHint.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            // start from beginning
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m0.mpeg",
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            AudioPlayer.getMediaPlayerInstance().start();
                        }
                    }, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (secondSongPlayed)
                                return;
                            secondSongPlayed = true;
                            // release player
                            AudioPlayer.stopLocally();
                            // second audioplayer
                            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m1.mpeg",
                                    new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            AudioPlayer.getMediaPlayerInstance().start();
                                        }
                                    });
                            PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
                        }
                    });
            // The icon changes at once, before preparation finishes, so it shows the requested
            // state rather than the player's.
            ivHint.setImageResource(R.drawable.volume_high);
        }
    }

    /**
     * Connectivity is checked before validation, so an offline user never reaches the activation
     * request; validator.validate() then calls onValidationSucceeded or onValidationFailed.
     */
    public void validateForm(View view) {
        if (!isConnected()) {
            // if not connected to internet
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",
                    Toast.LENGTH_LONG,
                    R.style.myToast_Is_Error).j();
            return;
        }
        this.validator.validate();
    }

    /**
     * Builds the fixed help-link request (action gethelplink, id 5010) and passes it to
     * connectManualService; any exception from building or queuing is printed, so the checked
     * exceptions in the signature do not leave this body.
     */
    public void getAudioPlayerLink() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        try {
            // manual request
            java.lang.String manual = "<request>\n" +
                    "\t<application>7</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";

            java.lang.String msg = "Manual: " + manual;
            String url1 = "https://activation.example/api/activation/xmlrequest";
            connectManualService(url1, manual);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * determine is activate
     *
     * @return true / false
     */
    public boolean userIsActivated() {
        // A missing value makes getString return null, val.equals then throws, and the catch turns
        // that into false, so only a stored value of exactly "2" returns true.
        try {
            // get key
            SharedPreferences sp = getSharedPreferences(ActivationActivity.USER_ACTIVATED, Context.MODE_PRIVATE);
            String val = sp.getString(ActivationActivity.USER_ACTIVATED, null);
            if (val.equals("2"))
                return true;
            else
                return false;
        } catch (Exception ignored) {
        }
        return false;
    }

    CustomSuccessDialog customAlertDialog_xiaomi = null;

    /**
     * On API 23+ devices whose Build.MANUFACTURER, lowercased with Locale.ROOT, equals the tested
     * name, shows a dialog whose button starts an intent naming a vendor permission editor for
     * this package. Locale.ROOT keeps the lowercase comparison independent of the device language.
     * Exceptions raised while the dialog is being built are swallowed.
     */
    private void xiaomiPermission() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equals(manufacturer.toLowerCase(Locale.ROOT)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (customAlertDialog_xiaomi == null || !customAlertDialog_xiaomi.isShowing()) {
                    final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());

                    customAlertDialog_xiaomi = new CustomSuccessDialog(ActivationActivity.this,
                            "درخواست اجازه دسترسی", "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" +
                            "\n" +
                            " " +
                            "\n" +
                            "- Display pop-up windows while running in the background" +
                            "\n" +
                            "- Display popup window",
                            "باز کردن تنظیمات"
                    );
                    customAlertDialog_xiaomi.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Util.preventTwoClick(v);
                            startActivity(intent);
                            customAlertDialog_xiaomi.dismiss();
                        }
                    });
                    customAlertDialog_xiaomi.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown when no messaging token is available; its confirm button continues activation without
     * a token through activeUserWithoutNotification.
     */
    private void showNotificationWarning() {
        CustomErrorDialog customErrorDialog = new CustomErrorDialog(this, "توجه",
                getResources().getString(R.string.google_token_error),
                "متوجه شدم");
        customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                // activate user
                activeUserWithoutNotification();
                customErrorDialog.dismiss();
            }
        });
        customErrorDialog.show();
    }

    /**
     * Repeats the key and XML steps of onClickActivate without the permission and token checks,
     * and relies on the systemInfo that onClickActivate's setSystemInformation call has already
     * set. The progress dialog was cancelled before the warning appeared, so no progress is shown
     * during this request.
     */
    private void activeUserWithoutNotification() {
        try {
            publicKey = generatingMasterRSAKey();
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
            csprogress.cancel();
            StyleableToast.makeText(this,
                    "خطا در تولید کلید!", Toast.LENGTH_LONG,
                    R.style.myToast_Is_Error).j();
            return;
        }

        // email, national code, mobile, birthdayte
        // make xml request
        java.lang.String xml = "<request>\n" +
                "\t<application>7</application>\n" +
                "\t<action>activation</action>\n" +
                "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "\t<body>\n" +
                "\t\t<email></email>\n" +
                "\t\t<sysinfo>" + systemInfo + "</sysinfo>\n" +
                "\t\t<googletoken>" + null + "</googletoken>\n" +
                "\t\t<GUID>" + uniqueID + "</GUID>\n" +
                "\t\t<publickey>" + convertPublicToString(publicKey) + "</publickey>\n" +
                "\t\t<nationalid>" + txtNationalId.getText().toString() + "</nationalid>\n" +
                "\t\t<tel>" + txtMobileNo.getText().toString() + "</tel>\n" +
                "\t\t<birthdate></birthdate>\n" +
                "\t\t<otprequired>True</otprequired>\n" +
                "\t</body>\n" +
                "</request>";

        // Concatenating the null literal writes the text null into googletoken, so the request
        // carries that text in place of a token.
        activationInfo = xml;

        java.lang.String msg = "Activation: " + xml;

        if (systemInfo != null && !systemInfo.isEmpty()) {
            connectRegisterService(activationURL, xml);
        } else {
            csprogress.cancel();
            StyleableToast.makeText(this,
                    "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG,
                    R.style.myToast_Is_Error).j();
        }
    }

    private void onRisk() {
        try {
            // Create SDK instance by Application Context
            RootBeer rootBeer = new RootBeer(getApplicationContext());
            // root beer
            String radioVertion = Build.getRadioVersion();
            // Build.getRadioVersion can return null; toString then throws and the catch below
            // finishes the activity, so an unreadable radio version is handled like a failed
            // check.
            java.lang.String msg = "radioVersion: " + radioVertion.toString();
            // genymotion
            boolean isGenymotion = Build.PRODUCT.contains("vbox");
            msg = "Build.PRODUCT: " + Build.PRODUCT.toString();
            boolean isLuckyPatcher = Build.FINGERPRINT.endsWith("test-keys") && Build.MANUFACTURER.equals("Genymotion");
            msg = "Build.FINGERPRINT: " + Build.FINGERPRINT.toString();
            boolean isHardwareProblem = Build.HARDWARE.toLowerCase().contains("intel") || Build.HARDWARE.toLowerCase().contains("vbox");
            msg = "Build.HARDWARE: " + Build.HARDWARE.toString();

            msg = "Build.MANUFACTURER: " + Build.MANUFACTURER.toString();
            if (rootBeer.n() || DeviceCheck.isUnsafe(this) || radioVertion.isEmpty() || radioVertion.equals("1.0.0.0") ||
                    isHardwareProblem || isLuckyPatcher
                    || isGenymotion || Security.isDeviceRooted()
            ) {
                // finish() only schedules closing; onCreate checks isFinishing right after this
                // call to stop the rest of the setup.
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            finish();
        }
    }

}
