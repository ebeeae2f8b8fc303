package ir.zenmevio.special.dastine.activities;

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

import org.apache.commons.lang3.StringUtils;

import prirobex.ApduUtil;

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
import java.util.Set;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import taldabex.RequestSingleton;

public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Base64 certificate passed to ApduUtil.verifySignature in validateLicense as the third
     * argument, together with the activekey from the server response and this device's sysInfo.
     */
    public String serverCertificate = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";
    public String appLicenseKey = "APP_LICENSE";
    public static String userActivatedKey = "USER_ACTIVATED";
    public String shouldActivateKey = "SHOULD_ACTIVATE";
    String activationInfo;
    String activationUrl = "https://activation.example/api/activation/xmlrequest";
    String activationRequestUrl = "https://activation.example/api/activation/xmsrequest?requestdata=";

    ProgressDialog progressDialog;
    String guid;
    private final int activationType = 1;
    boolean xiaomiPermissionChecked = false;

    /**
     * Saripaar rejects an empty value or one whose length is not exactly 10 before
     * onValidationSucceeded runs; the national-code check itself happens only after that.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 10, max = 10, message = "کد ملی باید 10 رقم باشد")
    EditText nationalIdInput;


    /**
     * Saripaar only enforces exactly 11 characters here, for example 09121234567; the "09" prefix
     * is checked later in onValidationSucceeded.
     */
    @NotEmpty(message = "فیلد اجباری می باشد")
    @Length(min = 11, max = 11, message = "شماره تلفن همراه باید 11 رقم باشد")
    EditText mobileInput;
    PersianDatePickerDialog datePicker;
    n.a.a.a persianDate;
    n.a.a.b_2 dateFormatHelper;
    CustomSuccessDialog successDialog = null;
    CustomAlertDialog alertDialog;
    Validator validator;
    TextView versionLabel;
    String selectedDate;
    String displayDate;

    String issuerName = "PKI";
    public static String convertPublicToString(PublicKey publicKey) {
        return ApduUtil.encodeToString(publicKey.getEncoded());
    }

    /**
     * The device identifier is taken first from the sysinfo element of a saved license, so it
     * stays the same across runs once a license is stored. Without a license it is derived from
     * guid, which is a new random UUID for each activity instance, so the value changes on every
     * new launch.
     */
    private String getInfo() throws NoSuchAlgorithmException {
        String sysInfo = this.sysInfo;
        if (sysInfo == null) {
            sysInfo = StringUtils.substringBetween(SharedPrefrencesFunctions.restoreLicense(this), "<sysinfo>", "</sysinfo>");
            this.sysInfo = sysInfo;
            if (sysInfo != null)
                return sysInfo;
            if (guid == null || guid.equals(""))
                guid = UUID.randomUUID().toString();
            // The UUID is hashed as UTF-16LE, so its 36 characters become 72 input bytes; encoding
            // it another way would change the identifier sent to the server.
            byte[] random = ApduUtil.hash(guid.getBytes(StandardCharsets.UTF_16LE), 0, guid.getBytes(StandardCharsets.UTF_16LE).length);
            sysInfo = ApduUtil.encodeToString(random);
        }
        return sysInfo;
    }

    /**
     * Runs when the user confirms the notification warning. It sends the same request as
     * onClickActivate but without a push token. The string concatenation below writes the literal
     * text "null" into googletoken.
     */
    private void activeUserWithoutNotification() {
        publicKey = generatingMasterRSAKey();
        // A null key means the keystore step failed or the alias exists without a private key; the
        // request is not sent in that case.
        if (publicKey == null) {
            progressDialog.cancel();
            StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            return;
        }
        String activationRequest = "<request>\n" +
                "\t<application>7</application>\n" +
                "\t<action>activation</action>\n" +
                "\t<customercode>14002022404</customercode>\n" +
                "\t<body>\n" +
                "\t\t<email></email>\n" +
                "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                "\t\t<googletoken>" + null + "</googletoken>\n" +
                "\t\t<GUID>" + guid + "</GUID>\n" +
                "\t\t<publickey>" + convertPublicToString(publicKey) + "</publickey>\n" +
                "\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdInput.getText().toString()) + "</nationalid>\n" +
                "\t\t<tel>" + TextUtils.htmlEncode(mobileInput.getText().toString()) + "</tel>\n" +
                "\t\t<birthdate></birthdate>\n" +
                "\t\t<otprequired>True</otprequired>\n" +
                "\t</body>\n" +
                "</request>";

        activationInfo = activationRequest;

        String activationLog = "Activation: " + activationRequest;

        // An empty sysInfo stops the request here, and the user is asked to grant permissions
        // instead.
        if (sysInfo != null && !sysInfo.isEmpty()) {
            connectRegisterService(activationUrl, activationRequest);
        } else {
            progressDialog.cancel();
            StyleableToast.makeText(this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
        }
    }

    private String sysInfo;

    private void fillForm() {
        boolean activated = userIsActivated();
    }

    PublicKey publicKey;


    private void goToMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Hands the license, server URL and the full request XML to the SMS step. Finishing this
     * activity keeps the back button from returning to the form.
     */
    private void goToActivateUserActivity(String license, String email, String customerCode, String serverAddress) {
        Intent intent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("license", license);
        bundle.putSerializable("email", email);
        bundle.putSerializable("customerCode", customerCode);
        bundle.putSerializable("url", serverAddress);
        bundle.putSerializable("activationInfo", activationInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * get basically used key/value information to uniquely identifiy the device
     *
     * @throws NoSuchAlgorithmException required exception
     */
    private void setSystemInformation() throws NoSuchAlgorithmException {
        String info = getInfo();
        this.sysInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity is created in light mode from the start and is
        // not recreated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_activation);
        // A second launch into an existing task would stack another copy of this screen, so only
        // the task root stays.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // finish() only schedules closing, so the return stops the rest of onCreate after a risk
        // is detected.
        onRisk();
        if (isFinishing()) return;
        progressDialog = new ProgressDialog(this);

        mobileInput = findViewById(R.id.txtmobileNo);
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mobileInput.getText().toString().isEmpty()) {
                    mobileInput.setSelection(0, mobileInput.getText().length());
                }
            }
        });
        nationalIdInput = findViewById(R.id.txtNationalId);
        nationalIdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!nationalIdInput.getText().toString().isEmpty()) {
                    nationalIdInput.setSelection(0, nationalIdInput.getText().length());
                }

            }
        });
        validator = new Validator(this);
        validator.setValidationListener(this);

        versionLabel = findViewById(R.id.lblVersion);

        // An already activated user skips the form and goes straight to the main screen.
        boolean activated = userIsActivated();

        if (activated)
            goToMainActivity();
        else {
            versionLabel.setText("Version: 2.8.0-36");
            try {
                setSystemInformation();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Notification channels exist only from API 26. Creating a channel again with the same
            // id leaves the existing one in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }

            Bundle bnd = getIntent().getExtras();
            if (bnd != null) {
                Set<String> keySet = bnd.keySet();

                for (String key : keySet) {
                    String s = "Key: " + key + " Value: " + bnd.get(key);
                }
            }

            try {
                FirebaseApp.initializeApp(getApplicationContext());

                FirebaseMessaging.getInstance().l("weather")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.n()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }
                                String issuer = issuerName;
                                StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).j();
                            }
                        });

            } catch (Exception e) {
                String se = e.toString();
            }
        }
        persianDate = new n.a.a.a();
        dateFormatHelper = new n.a.a.b_2();
        datePicker = new PersianDatePickerDialog(ActivationActivity.this)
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
                    public void onDateSelected(ir.hamsaa.persiandatepicker.f.a date) {
                        int year = date.i();
                        int month = date.e();
                        int day = date.g();

                        // Month and day are padded to two digits, so year 1365, month 3, day 7
                        // gives "1365/03/07".
                        selectedDate = year + "/" + (month < 10 ? "0" + month : month) +
                                "/" + (day < 10 ? "0" + day : day);

                        persianDate.Q(year);
                        persianDate.P(add_zero(month));
                        persianDate.O(add_zero(day));

                        dateFormatHelper.a(persianDate);

                        displayDate = persianDate.s() + "/"
                                + persianDate.r() + "/"
                                + persianDate.q();
                        // After a date is picked, focus moves to the mobile field and the keyboard
                        // is opened there.
                        showSoftKeyboard(ActivationActivity.this, mobileInput);
                    }
                });

        fillForm();

        getAudioPlayerLink();

        AppCompatImageView playHint = findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext()))
            playHint.setImageResource(R.drawable.volume_off);

        // Auto-play waits 2 seconds and runs only if the screen is still attached. This skips the
        // case where onCreate went on after finish(), or the user has already left.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (versionLabel.isAttachedToWindow()) {
                    if (PrefrencesHelper.getAutoPlay(getApplicationContext())) {
                        playHint.performClick();
                        Util.disableView(playHint);
                    }
                }
            }
        }, 2000);

    }

    /**
     * Playback is tied to this screen, so the shared player is released whenever the activity
     * pauses or is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    int permissionResult = grantResults[0];
                }
                return;
            }
        }
    }

    public int add_zero(int input) {
        return (input < 10) ?
                Integer.parseInt("0" + Integer.toString(input)) : input;
    }

    /**
     * The IME request is delayed 200 ms so it comes after requestFocus has taken effect; calling
     * showSoftInput at once can be ignored.
     */
    public static void showSoftKeyboard(
            final Context context, final EditText editText) {
        try {
            editText.requestFocus();
            final int delay = 200;
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(editText, 0);
                }
            }, delay);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Digits are converted to English first, so the length, checksum and "09" checks all see
        // ASCII digits, and the request carries ASCII digits too.
        mobileInput.setText(Util.changeNumberToEnglish(mobileInput.getText().toString()));
        nationalIdInput.setText(Util.changeNumberToEnglish(nationalIdInput.getText().toString()));
        if (!UserDataFragment.validateNationalCode(nationalIdInput.getText().toString())) {
            nationalIdInput.setError("فیلد کد ملی نامعتبر است!");
            return;
        }
        if (!mobileInput.getText().toString().startsWith("09")) {
            mobileInput.setError("فیلد تلفن همراه نا معتبر است!");
            return;
        }
        onClickActivate();

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(this, message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            }
        }
    }

    /**
     * Order matters here. The overlay permission is checked before anything is shown, sysInfo is
     * refreshed before it goes into the request, and the push token is required before a key is
     * generated.
     */
    public void onClickActivate() {
        try {
            if (!checkPermission()) {
                return;
            }
            progressDialog.setMessage("در حال فعالسازی ...");
            progressDialog.show();
            setSystemInformation();

            String googleToken = FirebaseInstanceId.getInstance().n();

            String tokenLog = "Google token: " + googleToken;

            // Without a token the flow stops here. It can continue only through the warning
            // dialog, which calls activeUserWithoutNotification.
            if (googleToken != null && !googleToken.isEmpty()) {
                String toastMsg = "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!";
                StyleableToast.makeText(this, toastMsg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).j();
                String msg = "Google Token: " + googleToken;
            } else {
                progressDialog.cancel();
                String toastMsg = "خطا در اتصال به سرورهای نوتیفیکیشن!";
                StyleableToast.makeText(this, toastMsg, Toast.LENGTH_LONG, R.style.myToast_Is_Information).j();
                showNotificationWarning();
                return;
            }

            // Reuses the existing RSA_MASTER key when one exists. Its public half is what the
            // server receives.
            publicKey = generatingMasterRSAKey();
            if (publicKey == null) {
                progressDialog.cancel();
                StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
                return;
            }


            // Only the user-typed fields are HTML-escaped. sysInfo, guid and the encoded public
            // key go into the XML as they are.
            String activationRequest = "<request>\n" +
                    "\t<application>7</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>14002022404</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                    "\t\t<GUID>" + guid + "</GUID>\n" +
                    "\t\t<publickey>" + convertPublicToString(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + TextUtils.htmlEncode(nationalIdInput.getText().toString()) + "</nationalid>\n" +
                    "\t\t<tel>" + TextUtils.htmlEncode(mobileInput.getText().toString()) + "</tel>\n" +
                    "\t\t<birthdate></birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";

            activationInfo = activationRequest;

            String activationLog = "Activation: " + activationRequest;

            if (sysInfo != null && !sysInfo.isEmpty()) {
                connectRegisterService(activationUrl, activationRequest);
            } else {
                progressDialog.cancel();
                StyleableToast.makeText(this, "لطفا دسترسی های درخواست شده را اعطا بفرمایید.", Toast.LENGTH_LONG,
                        R.style.myToast_Is_Error).j();
            }
        } catch (Exception e) {
            // Any exception in this method, including keystore or token errors, ends up here and
            // closes the progress dialog.
            progressDialog.cancel();

            StyleableToast.makeText(this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG,
                    R.style.myToast_Is_Error).j();
        }
    }

    /**
     * A license is accepted only if the server's activekey verifies against this device's sysInfo,
     * so a response for another device is rejected. An empty sysInfo always fails.
     */
    private boolean validateLicense(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        String sysInfo = getInfo();
        if (sysInfo.equals(""))
            return false;

        boolean res = ApduUtil.verifySignature(activeKey, sysInfo, serverCertificate);

        return res;


    }

    public boolean isConnected() {
        boolean connected = false;

        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();

        } catch (Exception e) {
            String msg = e.getMessage();
        }

        return connected;
    }

    public void connectRegisterService(final String serviceUrl, final String requestData) {

        String url = serviceUrl;

        String urlLog = "Activation request:" + url;

        // The XML travels as the form field requestdata of a POST, not in the URL. Volley delivers
        // both listeners on the main thread, so they can touch views directly.
        StringRequest registerRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.cancel();

                String respLog = "Activation Response: " + response;
                try {
                    // The Java literal holds backslashes, so the server response must contain
                    // <code id=\"0\"> with escaped quotes. An unescaped id="0" does not match and
                    // is treated as failure.
                    String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                    String emptyErrorMsg = "";
                    if (code != null && code.equals("success")) {
                        String activeKey = StringUtils.substringBetween(response, "<activekey>", "</activekey>");
                        String license = StringUtils.substringBetween(response, "<license>", "</license>");

                        String activeKeyLog = "activekey: " + activeKey;

                        // The whole response is saved as the license, and getInfo later reads
                        // sysinfo back from it. Save only responses that have passed verification.
                        if (validateLicense(activeKey)) {
                            SharedPrefrencesFunctions.saveLicense(response, ActivationActivity.this);

                            if (activationType == 1) {
                                StyleableToast.makeText(ActivationActivity.this, "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).j();
                                goToActivateUserActivity(license, "", "14002022404", url);
                            }

                        } else {
                            StyleableToast.makeText(ActivationActivity.this, "کد مشتری نامعتبر است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
                        }
                    } else {
                        // Turns the raw code element into readable text. For example, <code
                        // id=\"12\">bad</code> becomes id=12 bad. A response with no "<code "
                        // gives null, the replaceAll call throws, and the catch shows the generic
                        // error.
                        code = StringUtils.substringBetween(response, "<code ", "</code>");
                        code = code.replaceAll("\\\\", emptyErrorMsg);
                        code = code.replaceAll("\"", emptyErrorMsg);
                        code = code.replaceAll(">", " ");

                        StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز" + "\r\n" + code, Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();

                        CustomErrorDialog dialog = new CustomErrorDialog(ActivationActivity.this, "پایان فرایند", code, "متوجه شدم");
                        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }

                } catch (Exception e) {
                    StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.cancel();

                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز" + "\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();

                String errorLog = "error: " + error.getMessage();
            }
        }) {

            // Volley calls this only for POST and PUT bodies. It form-encodes the XML under the
            // key requestdata.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };

        String requestLog = "Activation Request: " + requestData;

        RequestSingleton.getInstance(this).addToRequestQueue(registerRequest);
    }

    public void connectManualService(final String serviceUrl, final String requestData) {

        String url = serviceUrl;

        StringRequest registerRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                    if (code != null && code.equals("success")) {
                        String link = StringUtils.substringBetween(response, "<link>", "</link>");
                        PrefrencesHelper.setAudioLink(getApplicationContext(), link);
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

        RequestSingleton.getInstance(this).addToRequestQueue(registerRequest);
    }

    private void showNotificationWarning() {
        CustomErrorDialog dialog = new CustomErrorDialog(ActivationActivity.this, "توجه", getResources().getString(R.string.google_token_error), "متوجه شدم");
        dialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                activeUserWithoutNotification();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Disables the view for 500 ms so a double tap cannot fire the same action twice.
     */
    public static void preventTwoClick(final View v) {
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);

    }

    /**
     * Preferences file and key share the same name, and only the stored value "2" counts as
     * activated. A missing value throws inside the try, and the method returns false.
     */
    public boolean userIsActivated() {
        boolean activated = false;
        try {
            SharedPreferences pref = getSharedPreferences(userActivatedKey, Context.MODE_PRIVATE);

            String data = pref.getString(userActivatedKey, null);

            if (data.equals("2"))
                activated = true;

        } catch (Exception e) {
        }

        return activated;
    }

    /**
     * Connectivity is checked before validation, so no request starts while offline. Any exception
     * while checking counts as offline.
     */
    public void validateForm(View view) {
        if (!isConnected()) {
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            return;
        }
        validator.validate();

    }

    /**
     * Uses the same endpoint as activation, with customer code 0 and help id 5010. The returned
     * link is stored only when the reply has the success code, and failures are dropped without
     * notice.
     */
    public void getAudioPlayerLink() {
        try {
            String same = "<request>\n" +
                    "\t<application>7</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";

            String sameLog = "Manual: " + same;

            connectManualService(activationUrl, same);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tapping while audio plays stops it and turns auto-play off. Otherwise m0.mpeg plays, and
     * once it completes m1.mpeg follows.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m0.mpeg", mediaPlayer -> {
                AudioPlayer.getMediaPlayerInstance().start();
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The follow-up clip starts only after the first completion of the intro in
                    // this activity instance. Auto-play is switched back on only at that point.
                    if (introCompleted)
                        return;
                    introCompleted = true;
                    AudioPlayer.stopLocally();
                    AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            AudioPlayer.getMediaPlayerInstance().start();
                        }
                    });
                    PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
                }
            });
            imageView.setImageResource(R.drawable.volume_high);
        }
    }


    boolean introCompleted = false;

    /**
     * Matches the manufacturer name case-insensitively from API 23 up. The dialog is not created
     * again while one is already showing.
     */
    private void xiaomiPermission() {
        try {
            final String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equals(manufacturer.toLowerCase(Locale.ROOT))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (successDialog == null || !successDialog.isShowing()) {
                        Intent intent;
                        intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());

                        successDialog = new CustomSuccessDialog(ActivationActivity.this, "درخواست اجازه دسترسی", "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" + "\n" + " " + "\n" +
                                "- Display pop-up windows while running in the background" + "\n" + "- Display popup window", "باز کردن تنظیمات");
                        successDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                startActivity(intent);
                                successDialog.dismiss();
                            }
                        });

                        successDialog.show();
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    public boolean checkPermission() {
        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (!PermissionsUtil.checkDrawOverlayPermission(this)) {

                if (!Settings.canDrawOverlays(this)) {

                    if (alertDialog == null || !alertDialog.isShowing()) {

                        alertDialog = new CustomAlertDialog(ActivationActivity.this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");

                        alertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                PermissionsUtil.openDrawOverlayPermissionSetting(ActivationActivity.this);
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                preventTwoClick(v);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        return false;
                    }
                } else {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                }
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manufacturer dialog is offered only on the first resume of each activity instance.
        // The overlay check below runs on every resume, so it comes back after the user returns
        // from Settings.
        if (!xiaomiPermissionChecked) {
            xiaomiPermissionChecked = true;
            xiaomiPermission();
        }
        if (PermissionsUtil.isAndroid10OrAbove()) {
            if (!PermissionsUtil.checkDrawOverlayPermission(this)) {

                if (!Settings.canDrawOverlays(this)) {

                    if (alertDialog == null || !alertDialog.isShowing()) {

                        alertDialog = new CustomAlertDialog(ActivationActivity.this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");

                        alertDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                PermissionsUtil.openDrawOverlayPermissionSetting(ActivationActivity.this);
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.preventTwoClick(v);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    }
                } else {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                }
            }
        }
    }

    /**
     * Returns the public half of the RSA_MASTER keystore key and creates the key when the alias is
     * absent. It returns null when the alias holds no private key or when any step throws. Every
     * return path puts the previous default locale back.
     */
    public PublicKey generatingMasterRSAKey() {
        PrivateKey privateKey;

        KeyStore keyStore;
        boolean can_manifest = false;
        Locale old = Locale.getDefault();
        try {
            // Key generation runs under an English default locale. Any new exit from this method
            // must call setLocale(old) first, or the whole app keeps the English configuration.
            setLocale(Locale.ENGLISH);

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String tempAlias = aliases.nextElement();
                String msg = "Alias: " + tempAlias;

                if (tempAlias.equals("RSA_MASTER")) {
                    java.security.KeyStore.Entry entry = keyStore.getEntry("RSA_MASTER", null);
                    if (entry instanceof java.security.KeyStore.PrivateKeyEntry) {
                        privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                        publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                        KeyPair keyPair = new KeyPair(publicKey, privateKey);
                        setLocale(old);
                        return publicKey;
                    } else {
                        // the alias exists without a private key, so no new key is generated
                        can_manifest = true;
                    }
                }
            }
            // When the alias already exists in another form, a new key is not generated under the
            // same name, and null is returned instead.
            if (!can_manifest) {
                final String ALIAS = "RSA_MASTER";
                final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                Context context = this.getApplicationContext();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid from now for one year. The key is 2048-bit
                // with serial 1337 and subject CN=RSA_MASTER.
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(ALIAS)
                        .setKeySize(2048)
                        .setSubject(new X500Principal("CN=" + ALIAS))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime()).setEndDate(end.getTime())
                        .build();
                keyPairGenerator.initialize(spec);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();

                setLocale(old);
                privateKey = keyPair.getPrivate();

                return keyPair.getPublic();
            } else {
                setLocale(old);
                return null;
            }
        } catch (Exception e) {
            setLocale(old);
            String msg = e.toString();
            return null;
        }
    }

    /**
     * Changes both the JVM default locale and the application resources' configuration, so the
     * change affects the whole process and not just this screen.
     */
    private void setLocale(final Locale locale) {
        Locale.setDefault(locale);
        Context context = this.getApplicationContext();
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    // Closes the activity on rooted devices and emulators.
    private void onRisk() {
        try {
            RootBeer rootBeer = new RootBeer(getApplicationContext());
            String radioVersion = Build.getRadioVersion();

            // Build.getRadioVersion may return null. The call on it then throws, and the catch
            // closes the activity as well.
            String msg = "radioVersion: " + radioVersion.toString();

            boolean vbox = Build.PRODUCT.contains("vbox");

            String msg1 = "Build.PRODUCT: " + Build.PRODUCT.toString();

            boolean test_keys = Build.FINGERPRINT.endsWith("test-keys");

            String msg2 = "Build.FINGERPRINT: " + Build.FINGERPRINT.toString();

            boolean VBoxHardware = Build.HARDWARE.toLowerCase().contains("intel") ||
                    Build.HARDWARE.toLowerCase().contains("vbox");

            String msg3 = "Build.HARDWARE: " + Build.HARDWARE.toString();

            boolean isGenymotion = Build.MANUFACTURER.equals("Genymotion");

            String msg4 = "Build.MANUFACTURER: " + Build.MANUFACTURER.toString();

            if (rootBeer.n() || c.d.a.f(this) ||
                    radioVersion.isEmpty() ||
                    radioVersion.equals("1.0.0.0") || VBoxHardware || (test_keys && isGenymotion) ||
                    vbox || Security.isDeviceRooted()) {

                StyleableToast.makeText(this, this.getString(R.string.execution_error),
                        Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            StyleableToast.makeText(this, "امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            finish();
        }
    }

}
