/*
 * Runs the first-launch activation screen: it rejects rooted or emulator-like devices, goes
 * straight to MKeyoneActivity when preferences already mark the user as activated, and otherwise
 * collects a national ID and mobile number. Saripaar annotations validate the fields, then
 * onClickActivate gathers a notification token, an Android keystore RSA public key and a
 * system-info hash into an XML request posted with Volley. connectRegisterService checks the
 * reply's active key against the embedded certificate, saves the reply as the license and hands
 * off to SMSVerifyActivity. Side work includes a help-audio link request, a Persian birth-date
 * picker and overlay-permission prompts on resume.
 */
package ir.co.quaberex.dastine;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import saman.zamani.persiandate.PersianDateFormat;
import saman.zamani.persiandate.PersianDate;
import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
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
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.Security;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastinemodule.util.PermissionsUtil;

import java.io.UnsupportedEncodingException;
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

import taldabex.RequestSingleton;

import prirobex.ApduUtil;

/**
 * Implements Validator.ValidationListener so that validator.validate() on the annotated
 * txtNationalId and txtMobileNo fields reports back through onValidationSucceeded or
 * onValidationFailed on this activity.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener{


    public static String ACTIVATION_USER_INFO = "ACTIVATION_USER_INFO";
    /**
     * USER_ACTIVATED is used by userIsActivated both as the SharedPreferences file name and as the
     * key read inside that file.
     */
    public static String USER_ACTIVATED       = "USER_ACTIVATED";
    private String customerCode               = "YOUR_DEFAULT_CUSTOMER_CODE";
    private String email;
    /**
     * Saripaar requires exactly 10 characters and a non-empty value here; the further check
     * through UserDataFragment.validateNationalCode runs later in onValidationSucceeded.
     */
    @Length(max =10,min = 10,message = "کد ملی باید 10 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText txtNationalId;
    /**
     * Requires exactly 11 characters; the "09" prefix is tested separately once Saripaar
     * validation succeeds.
     */
    @Length(max =11,min = 11,message = "شماره تلفن همراه باید 11 رقم باشد")
    @NotEmpty(message = "فیلد اجباری می باشد")
    EditText txtMobileNo;
    ImageButton btnDastine;
    ImageButton btnMkeyone;
    TextView   lblVersion;
    /**
     * One progress dialog is shared by onClickActivate, activeUserWithoutNotification and the
     * network callbacks; every failure path and every server response cancels it.
     */
    ProgressDialog csprogress ;
    Validator validator;
    /**
     * Overlay-permission prompt shared by checkPermission and onResume; keeping the instance lets
     * both skip building a second dialog while one is still showing.
     */
    CustomAlertDialog customAlertDialog_notXiaomi;
    /**
     * Holds the key last returned by generatingMasterRSAKey; it is reassigned on each activation
     * attempt just before being encoded into the request.
     */
    PublicKey publicKey ;
    /**
     * Seed for the generated system info and the value sent in the GUID element; getInfo assigns
     * it only when no saved license supplies a sysinfo value.
     */
    String uniqueID;
    /**
     * Cached result of getInfo; once non-null, getInfo returns it without re-reading the license
     * or hashing again.
     */
    private String systemInfo;
    //------------------------------------------------------//


    public String activatorCert = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";


    //--------------------------------------------------------//

    public String LICESNE_TAG                 = "APP_LICENSE";
    public String SHOULD_ACTIVATE            = "SHOULD_ACTIVATE";
    /**
     * Makes xiaomiPermission run on the first onResume of this activity instance only; later
     * resumes skip it.
     */
    boolean isShowedPermissionDialog = false;
    /**
     * Request code matched by onRequestPermissionsResult.
     */
    private final  int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Copy of the last activation request XML, forwarded to SMSVerifyActivity by
     * goToActivateUserActivity.
     */
    String activationInfo;
    /*
     * @DESCRIPTION This is the activation uri.
     */
    String activationURL= "https://activation.example/api/activation/xmlrequest";
    String activationURL2 = "https://activation.example/api/activation/xmsrequest?requestdata=";
    /*
     * @DESCRIPTION this is a log tag
     */
    String TAG = "PKI";

    /**
     * Set the first time the hint's second callback runs and never reset, so the switch to m1.mpeg
     * happens at most once per activity instance.
     */
    boolean secondSongPlayed = false;


            /*
             * @DESCRIPTION this gets the public key that to covert it to String and put  into the registration request message
             */
    public static String convertPublicToString(PublicKey publicKey) {

        // getEncoded yields the standard X.509 SubjectPublicKeyInfo bytes of a public key;
        // ApduUtil Base64-encodes them so the key fits as text inside the publickey XML element.
        return ApduUtil.toBase64(publicKey.getEncoded());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // which is how the Calligraphy font configured in onCreate reaches the layout's text
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /*
     * @DESCRIPTION Setting user interface details.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the delegate already has day mode set when the activity
        // is created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);//Force color activity is not to tone Night mode

        super.onCreate(savedInstanceState);
        CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/desired_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // ViewPump is initialised before setContentView so the inflation of activity_activation
        // passes through the Calligraphy interceptor with the default font path.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(new CalligraphyInterceptor(calligraphyConfig))
                        .build()
        );
        setContentView(R.layout.activity_activation);


        // only continue when this activity is the task root
        if (!isTaskRoot()) {
            // A second instance launched on top of an existing task closes itself at once, so only
            // the task's root instance runs the activation flow.
            finish();
            return;
        }
        // Runs before the fields are wired up. On failure it calls finish(), and the return stops
        // the remaining setup in onCreate.
        onRisk();
        if (isFinishing()) return;
        // Created only after the risk check passes; goToMainActivity and goToActivateUserActivity
        // still guard against it being null.
        csprogress = new ProgressDialog(this);


              //선택하면 텍스트가 전체 선택되게 추가함
        txtMobileNo = (EditText) findViewById(R.id.txtmobileNo);
        // Tapping a non-empty field selects all of its text, so typing replaces the old value
        // instead of inserting into it.
        txtMobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!txtMobileNo.getText().toString().isEmpty()) {
                    txtMobileNo.setSelection(0, txtMobileNo.getText().length());
                }
            }
        });
        txtNationalId = (EditText) findViewById(R.id.txtNationalId);
        txtNationalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!txtNationalId.getText().toString().isEmpty()) {
                    txtNationalId.setSelection(0, txtNationalId.getText().length());
                }
            }
        });
        // The validator scans this activity's annotated fields, and the listener set next receives
        // the outcome.
        validator = new Validator(this);
        validator.setValidationListener(this);


        lblVersion = (TextView) findViewById(R.id.lblVersion);

        // goToMainActivity calls finish, but onCreate still continues below to build the date
        // picker, request the audio link and schedule the hint; the delayed runnable checks
        // isAttachedToWindow before acting.
        if(userIsActivated()){
            goToMainActivity();
        }else{
            //begin registration checks;

            String versionName = BuildConfig.VERSION_NAME;
            int versionCode = BuildConfig.VERSION_CODE;
            // Example: versionName 1.2 with versionCode 5 shows as "Version: 1.2-5".
            lblVersion.setText("Version: " + versionName+"-"+versionCode);
        //check registration---------------------------------------------------------
             try {
                // Fills systemInfo early from the saved license or a fresh UUID hash, so the later
                // request and validateLicense reuse the same value.
                setSystemInformation();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Notification channels exist only from API 26; the id and name come from string
            // resources and the channel uses low importance.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                String channelId = getString(R.string.default_notification_channel_id);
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

            try{
                FirebaseApp.initializeApp(getApplicationContext());
                // The toast only reports the subscription result when the task completes; a failed
                // subscription changes the message and does not block activation, and any
                // exception from the Firebase setup is caught here.
                FirebaseMessaging.getInstance().subscribeToTopic("weather").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = getString(R.string.msg_subscribed);
                        if (!task.isSuccessful()) {
                            msg = getString(R.string.msg_subscribe_failed);
                        }
                        StyleableToast.makeText(ActivationActivity.this,msg,Toast.LENGTH_LONG,R.style.myToast_Is_Successfull).show();

                    }
                });

            }catch (Exception e){
                e.toString();
            }


        }

        //----------------------------------------picker Date
        pdate = new PersianDate();
        pdformater = new PersianDateFormat();
        // Persian-calendar birth-date picker limited to years 1300 to 1390 and opening at
        // 1360/1/1; its listener fills faBirthDate and enBirthDate, and it is shown through
        // showDatePicker.
        picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("تأیید")
                .setAllButtonsTextSize(20)
                .setPickerTextSize(20)
                .setNegativeButton("انصراف")
                .setMinYear(1300)
                .setMaxYear(1390)
                .setInitDate(1360, 1, 1)
                .setActionTextColor(getResources().getColor(R.color.black))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianCalendar) {
                        final int year = persianCalendar.getPersianYear();
                        final int month = persianCalendar.getPersianMonth();
                        final int day = persianCalendar.getPersianDay();
                        // Zero-pads month and day in the Persian string, for example year 1360,
                        // month 3, day 7 gives "1360/03/07".
                        faBirthDate = year + "/" + (month < 10 ?  "0"+month :  month) + "/" + (day < 10 ?  "0"+day :  day);

                        pdate.setShYear(year);
                        // add_zero returns the same int it receives, so pdate gets the raw month
                        // and day values.
                        pdate.setShMonth(add_zero(month));
                        pdate.setShDay(add_zero(day));

                        pdformater.format(pdate);
                        // The Gregorian getters reflect the Persian fields just set on pdate;
                        // unlike faBirthDate the result is not zero-padded, so a month of 5
                        // appears as 5 rather than 05.
                        enBirthDate = pdate.getGrgYear() + "/" + pdate.getGrgMonth() + "/" + pdate.getGrgDay();

                        // Moves focus to the mobile field and opens the keyboard once a date is
                        // chosen.
                        showSoftKeyboard(ActivationActivity.this,txtMobileNo);//After chose Date open keyboard for mobile number
                    }

                    public void onDismissed() {

                    }
                });

        fillForm();

        // The help-audio link request is sent on every creation, including the path that has
        // already started the main activity.
        getAudioPlayerLink();

        AppCompatImageView ivHint =  findViewById(R.id.ivPlayHint);
        // With autoplay off in preferences, the hint starts with the muted icon.
        if(!PrefrencesHelper.getAutoPlay(getApplicationContext())){
            ivHint.setImageResource(R.drawable.volume_off);
        }

        // Two seconds after creation the hint plays automatically if autoplay is on and the screen
        // is still attached; performClick runs the view's click handler, and Util.disableView is
        // then applied to the view.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lblVersion.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(getApplicationContext())) {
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
     * Reads USER_ACTIVATED from the preferences file of the same name; only the stored string "3"
     * gives true. A missing entry makes getString return null, the equals call throws, and the
     * empty catch leaves the result false.
     */
    public boolean userIsActivated() {
        boolean userIsActivated = false;
        try{
             String userActivating = getSharedPreferences(USER_ACTIVATED, 0).getString(USER_ACTIVATED, null);
            if(userActivating.equals("3"))
                userIsActivated = true;
        }catch (Exception e){

        }

        return userIsActivated;
    }

    private void goToMainActivity(){
        Intent mainActivity = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(mainActivity);
        if(csprogress != null)
            csprogress.cancel();//close loading dialog

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing in both onPause and onDestroy stops hint audio when the screen leaves the
        // foreground as well as on teardown.
        AudioPlayer.releasePlayer();

    }

    @Override
    public void onPause(){
        super.onPause();

        AudioPlayer.releasePlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_READ_PHONE_STATE:// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0){
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    }
                }

        }

    }

    /**
     * Returns false without verifying when getInfo yields an empty string; otherwise it passes the
     * server's active key, this device's system info and activatorCert to ApduUtil.verifySignature
     * and returns its verdict. Exceptions from that call propagate to the catch in
     * connectRegisterService.
     */
    private boolean validateLicense(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {

        String info = getInfo();

        if (info.equals("")) {

            return false;

        } else {

            boolean b = ApduUtil.verifySignature(activeKey, info, activatorCert);
            return b;

        }

    }

    /**
     * Stores getInfo's result in the field; because getInfo returns the cached field when set,
     * repeat calls leave systemInfo unchanged.
     */
    private void setSystemInformation() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        systemInfo = getInfo();
    }

    private String getInfo() throws NoSuchAlgorithmException {

        // Resolution order is the cached field, then the sysinfo element of the saved license,
        // then a fresh UUID hash. Example: a saved license containing <sysinfo>ABC</sysinfo>
        // yields "ABC" and uniqueID is not touched.
        if (systemInfo == null) {

            String s = SharedPrefrencesFunctions.restoreLicense(this);

            systemInfo = StringUtils.substringBetween(s, "<sysinfo>", "</sysinfo>");

            if (systemInfo != null) {

                return systemInfo;
            }

            // uniqueID lives only in memory, so after a restart with no saved license a new UUID
            // is drawn and a different system info results.
            if (uniqueID == null || uniqueID.equals("")) {

                uniqueID = UUID.randomUUID().toString();

            }

            // The UUID text is encoded as UTF-16LE, digested over its full byte length by
            // ApduUtil.digest, and the digest is Base64-encoded.
            systemInfo = ApduUtil.toBase64(ApduUtil.digest(uniqueID.getBytes(StandardCharsets.UTF_16LE), 0, uniqueID.getBytes(StandardCharsets.UTF_16LE).length));


        }

        return systemInfo;

    }

    /**
     * Asks the activation service for the help-audio link using the gethelplink action; the XML is
     * posted as the requestdata form field through connectManualService.
     */
    public void getAudioPlayerLink() {

        try {

            String app = "8";
            String customer = "0";
            String id = "5010";

            String requestData =
                    "<request>\n" +
                            "\t<application>" + app + "</application>\n" +
                            "\t<action>gethelplink</action>\n" +
                            "\t<customercode>" + customer + "</customercode>\n" +
                            "\t<body>\n" +
                            "\t\t<id>" + id + "</id>\n" +
                            "\t</body>\n" +
                            "</request>";

            String log1 = "Manual: " + requestData;

            // Failures reach only the empty Volley error listener or a printed stack trace, so the
            // screen keeps working without a link.
            connectManualService(activationURL, requestData);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Volley POST whose reply is scanned with plain substring searches rather than an XML parser.
     */
    public void connectManualService(final String url , final String requestData) {

        StringRequest jsonObjRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try{

                            // The opening marker contains literal backslashes before the quotes,
                            // so it matches reply text such as <code id=\"0\">success</code> where
                            // the quotes arrive escaped.
                            String activationCode= StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");

                            String link = "";
                            // Only a success code stores the link; any other reply leaves the
                            // previously saved link as it was.
                            if(activationCode != null && activationCode.equals("success")) {
                                link = StringUtils.substringBetween(response, "<link>", "</link>");
                                PrefrencesHelper.setAudioLink(getApplicationContext(), link);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends getParams as a form-encoded POST body, so the XML travels under the
                // requestdata key rather than as the raw body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }

        };

        // RequestSingleton supplies the shared queue; Volley delivers the callbacks on the main
        // thread, where the toasts and dialogs in them are created.
        RequestSingleton.getInstance(this).addToRequestQueue(jsonObjRequest);

    }

    /**
     * Posts the activation XML built by onClickActivate or activeUserWithoutNotification; on a
     * success code with a valid active key it saves the full reply and moves on, otherwise it
     * reports the server's error text or a generic error.
     */
    public void connectRegisterService(final String url , final String requestData) {

        String log = "Activation request:" + url;

        StringRequest jsonObjRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The progress dialog closes before any parsing, so every outcome below
                        // leaves it hidden.
                        csprogress.cancel();
                        String log = "Activation Response: " + response;

                        try{
                            String activationCode= StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if(activationCode != null && activationCode.equals("success")) {

                                String activeKey = StringUtils.substringBetween(response, "<activekey>", "</activekey>");
                                String license = StringUtils.substringBetween(response, "<license>", "</license>");
                                String s1 = "activekey: " + activeKey;

                                // Exceptions thrown by the signature check land in the catch at
                                // the end and show the generic license-error toast.
                                boolean b = validateLicense(activeKey);
                                if(b){
                                    // The whole reply is saved, which is what later lets getInfo
                                    // recover the sysinfo value from the stored license.
                                    SharedPrefrencesFunctions.saveLicense(response , ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this, "مجوز با موفقیت تایید شد", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                                    // The email argument is passed empty, and the url handed on is
                                    // the same activation URL this request used.
                                    goToActivateUserActivity(license, "", "YOUR_CUSTOMER_CODE", url);
                                }
                                else{
                                    StyleableToast.makeText(ActivationActivity.this, "کد مشتری نامعتبر است", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                }
                            }
                            else{
                                // If the reply has no "<code " marker the result is null, and the
                                // replaceAll below throws into the generic catch.
                                String errorDescription= StringUtils.substringBetween(response, "<code ", "</code>");

                                // Example: from <code id=\"12\">bad input</code> the extracted
                                // text is id=\"12\">bad input; removing backslashes and quotes and
                                // turning > into a space leaves id=12 bad input.
                                String tmp = errorDescription .replaceAll("\\\\","").replaceAll("\"","").replaceAll(">"," ");

                                StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز\r\n" + tmp, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();


                                CustomErrorDialog customErrorDialog = new CustomErrorDialog(ActivationActivity.this,"پایان فرایند", tmp,"متوجه شدم");
                                customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // preventTwoClick disables the button for 500 ms before
                                        // the dialog is dismissed, so a double tap cannot act
                                        // twice.
                                        preventTwoClick(v);
                                        customErrorDialog.dismiss();
                                    }
                                });
                                customErrorDialog.show();


                            }
                        }catch (Exception ex){
                            StyleableToast.makeText(ActivationActivity.this, "خطا در فرایند بررسی مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures close the progress dialog and show Volley's message; a
                // null message prints as the text null.
                csprogress.cancel();

                String s = "خطا در فرایند بررسی مجوز\r\n" + error.getMessage();
                StyleableToast.makeText(ActivationActivity.this, s, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                String error1 = "error: " + error.getMessage();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }

        };

        String log2 = "Activation Request: " + requestData;
        RequestSingleton.getInstance(this).addToRequestQueue(jsonObjRequest);

    }

    private void goToActivateUserActivity(String license, String s, String customerCode, String url) {

        // Every value goes in as a Serializable String; activationInfo carries the full request
        // XML from the last activation attempt.
        Intent activationActivityIntent = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("license", license);
        b.putSerializable("email", s);
        b.putSerializable("customerCode", customerCode);
        b.putSerializable("url", url);
        b.putSerializable("activationInfo", activationInfo);
        activationActivityIntent.putExtras(b);

        startActivity(activationActivityIntent);

        if(csprogress != null)
            csprogress.cancel();//close loading dialog

        // Finishing here removes this form from the back stack, so going back from
        // SMSVerifyActivity does not return to it.
        finish();

    }

    private void showNotificationWarning(){
        // Shown when no notification token is available; its confirm button sends the activation
        // without a token through activeUserWithoutNotification.
        CustomErrorDialog customErrorDialog = new CustomErrorDialog(ActivationActivity.this,"توجه",getResources().getString(R.string.google_token_error),"متوجه شدم");
        customErrorDialog.getBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preventTwoClick(v);
                activeUserWithoutNotification();
                customErrorDialog.dismiss();
            }
        });
        customErrorDialog.show();
    }

    private void onRisk(){

        try{
            RootBeer rootBeer = new RootBeer(getApplicationContext());

            String radioVersion = Build.getRadioVersion();
            // If getRadioVersion returns null, this toString call throws, and the catch below
            // shows the unsupported-device toast and finishes.
            String log = "radioVersion: " + radioVersion.toString();

            boolean isVboxProduct        = Build.PRODUCT.contains("vbox");
            String s = "Build.PRODUCT: " + Build.PRODUCT.toString();

            boolean hasTestKeys = Build.FINGERPRINT.endsWith("test-keys");
            String s2 = "Build.FINGERPRINT: " + Build.FINGERPRINT.toString();

            boolean isIntelOrVboxHardware        = (Build.HARDWARE.toLowerCase().contains("intel") || Build.HARDWARE
                    .toLowerCase().contains("vbox"));
            String s3 = "Build.HARDWARE: " + Build.HARDWARE.toString();

            boolean isGenymotion        = (Build.MANUFACTURER.equals("Genymotion"));
            String s4 = "Build.MANUFACTURER: " + Build.MANUFACTURER.toString();

            if (rootBeer.isRooted() || DeviceCheck.isUnsafeDevice(this) || radioVersion.isEmpty() || radioVersion.equals("1.0.0.0")
                    || isIntelOrVboxHardware  || (hasTestKeys && isGenymotion) || isVboxProduct ||  Security.isDeviceRooted())
            {
                StyleableToast.makeText(ActivationActivity.this,getString(R.string.execution_error), Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
                // finish only marks the activity; onCreate checks isFinishing right after this
                // method to stop the remaining setup.
                finish();
            }

        }catch (Exception e){
            e.printStackTrace();
            StyleableToast.makeText(ActivationActivity.this,"امکان اجرای برنامه بر روی تلفن همراه شما وجود ندارد!", Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
            finish();
        }

    }

    /**
     * Disables the view and re-enables it 500 ms later from its own message queue, so taps inside
     * that window are ignored.
     */
    public static void preventTwoClick(final View view){
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        },500);
    }

    /**
     * Builds the same request as onClickActivate but without a token: concatenating the null
     * googleToken writes the text null into the googletoken element. It runs only from the confirm
     * button of showNotificationWarning.
     */
    private void activeUserWithoutNotification(){

        // An existing RSA_MASTER key is reused, so repeated attempts send the same public key.
        publicKey = generatingMasterRSAKey();//generating Key

        if (publicKey == null) {

            csprogress.cancel();

            String s = "خطا در تولید کلید!";
            StyleableToast.makeText(ActivationActivity.this, s, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;

        }

        String applicationNumber = "8";
        String googleToken = null;

        String tel =txtMobileNo.getText().toString();

        String nationalId = txtNationalId.getText().toString();


        String requestData =
                "<request>\n" +
                        "\t<application>" + applicationNumber + "</application>\n" +
                        "\t<action>activation</action>\n" +
                        "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                        "\t<body>\n" +
                        "\t\t<email></email>\n" +
                        "\t\t<sysinfo>" + systemInfo + "</sysinfo>\n" +
                        "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                        "\t\t<GUID>" + uniqueID + "</GUID>\n" +
                        "\t\t<publickey>" + ActivationActivity.convertPublicToString(publicKey) + "</publickey>\n" +
                        "\t\t<nationalid>" + nationalId + "</nationalid>\n" +
                        "\t\t<tel>" + tel + "</tel>\n" +
                        "\t\t<birthdate></birthdate>\n" +
                        "\t\t<otprequired>True</otprequired>\n" +
                        "\t</body>\n" +
                        "</request>";
        activationInfo = requestData;

        String log = "Activation: " + requestData;

        String systemInfo = this.systemInfo;
        // The local copy shadows the field; a missing or empty system info stops the request and
        // asks the user to grant the requested permissions.
        if (systemInfo != null && !systemInfo.isEmpty()) {

            connectRegisterService(activationURL, requestData);

        } else {
            csprogress.cancel();//close loading dialog

            String s = "لطفا دسترسی های درخواست شده را اعطا بفرمایید.";
            StyleableToast.makeText(this, s, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

        }
    }

    /*
    * @DESCRIPTION : validate the fields on register or activation form
    */

    public void validateForm (View view) {

        // Offline taps stop here before any validation rule runs.
        if(!isConnected()) {
            StyleableToast.makeText(this,"لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }else {
            validator.validate();
        }
    }



    @Override
    public void onValidationSucceeded() {

        // Both fields are rewritten through Util.changeNumberToEnglish before the checks, so the
        // national-code check, the 09 prefix test and the request all read the rewritten text.
        txtMobileNo.setText(Util.changeNumberToEnglish(txtMobileNo.getText().toString()));
        txtNationalId.setText(Util.changeNumberToEnglish(txtNationalId.getText().toString()));

        if (!UserDataFragment.validateNationalCode(txtNationalId.getText().toString())){
            txtNationalId.setError("فیلد کد ملی نامعتبر است!");
            return;
        }

        // Example: 09121234567 passes, a 10-digit 9121234567 already failed the length rule, and
        // 08121234567 fails here.
        if (!txtMobileNo.getText().toString().startsWith("09")){
            txtMobileNo.setError("فیلد تلفن همراه نا معتبر است!");
            return;
        }
        onClickActivate();
    }



    /**
     * Steps run in order: overlay permission, progress dialog, system info, token, key, then the
     * request; each failure cancels the progress dialog and returns without contacting the server.
     */
    public void onClickActivate() {

        try {

            // checkPermission returns false after showing the overlay prompt, so the user grants
            // the permission and then taps again.
            if (!checkPermission())return;
            csprogress.setMessage("در حال فعالسازی ..."); // Setting Message
            csprogress.show(); // Display Progress Dialog

            setSystemInformation();

            // getToken can return null when Firebase has no token yet; that case diverts to
            // showNotificationWarning instead of sending.
            String token = FirebaseInstanceId.getInstance().getToken();
            String tokenMessage = "Google token: " + token;

            if (token == null || token == "") {

                csprogress.cancel();

                String s1 = "خطا در اتصال به سرورهای نوتیفیکیشن!";
                StyleableToast.makeText(this, s1, Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                showNotificationWarning();

                return;

            }

            String s2 = "اتصال به سرور نوتیفیکیشن با موفقیت انجام شد!";
            StyleableToast.makeText(this, s2, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();

            String tokenLog = "Google Token: " + token;

            publicKey = generatingMasterRSAKey();

            if (publicKey == null) {

                csprogress.cancel();

                StyleableToast.makeText(this, "خطا در تولید کلید!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;

            }

            String applicationNumber = "8";

            //write registration form
            String tel =txtMobileNo.getText().toString();
            String nationalId = txtNationalId.getText().toString();

            String requestData =
                    "<request>\n" +
                    "\t<application>" + applicationNumber + "</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" + systemInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + token + "</googletoken>\n" +
                    "\t\t<GUID>" + uniqueID + "</GUID>\n" +
                    "\t\t<publickey>" + ActivationActivity.convertPublicToString(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + nationalId + "</nationalid>\n" +
                    "\t\t<tel>" + tel + "</tel>\n" +
                    "\t\t<birthdate></birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";

            activationInfo = requestData;

            String log = "Activation: " + requestData;

            String systemInfo = this.systemInfo;
            if (systemInfo != null && !systemInfo.isEmpty()) {

                connectRegisterService(activationURL , requestData);

            } else {

                csprogress.cancel();

                String s = "لطفا دسترسی های درخواست شده را اعطا بفرمایید.";
                StyleableToast.makeText(this, s, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

            }

        } catch (Exception ex) {

            // Any exception from system info, token or key handling lands here, closes the
            // progress dialog and shows a generic error toast.
            csprogress.cancel();
            StyleableToast.makeText(this, "خطا در فرایند اعطای مجوز", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }

    }

    /**
     * Returns the RSA_MASTER public key from the Android keystore, creating the pair on first use;
     * it returns null when the alias holds an entry of another type or when anything throws. The
     * default locale is switched to English for the keystore work and restored on every return
     * path.
     */
    public PublicKey generatingMasterRSAKey() {

        PublicKey pub = null;
        Locale defaultLocale = Locale.getDefault();

        try {

            // Both Locale.setDefault and the application resource configuration change here; each
            // exit below restores defaultLocale, captured before the try.
            setLocale(Locale.ENGLISH);

            KeyStore ks = KeyStore.getInstance(("AndroidKeyStore"));
            ks.load(null);

            KeyStore.PrivateKeyEntry privateKeyEntry;
            PrivateKey priv = null;

            Enumeration<String> aliases = ks.aliases();
            boolean entryFound = false;

            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                String log = "Alias: " + alias;
                if (alias.equals("RSA_MASTER")) {

                    KeyStore.Entry entry = ks.getEntry("RSA_MASTER", null);
                    // An RSA_MASTER entry of another type sets entryFound, which makes the method
                    // return null below instead of generating a new key under the same alias.
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {

                        entryFound = true;
                        continue;

                    }

                    privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;

                    priv = privateKeyEntry.getPrivateKey();
                    // The public key is read from the entry's certificate, because a
                    // PrivateKeyEntry holds the private key and its certificate chain.
                    pub = privateKeyEntry.getCertificate().getPublicKey();

                    KeyPair kp = new KeyPair(pub, priv);

                    setLocale(defaultLocale);// Return Locale to English/Farsi
                    return pub;

                }

            }

            if (!entryFound) {

                // Generates a 1024-bit RSA pair inside the keystore with a self-signed certificate
                // named CN=RSA_MASTER, valid from now until one year later.
                KeyPairGenerator kpgen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                KeyPairGeneratorSpec spec = null;

                spec = new KeyPairGeneratorSpec.Builder(getApplicationContext())
                        .setAlias("RSA_MASTER")
                        .setKeySize(1024)
                        .setSubject(new X500Principal("CN=RSA_MASTER"))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                kpgen.initialize(spec);

                KeyPair keyPair = kpgen.generateKeyPair();

                setLocale(defaultLocale);// Return Locale to English/Farsi
                priv = keyPair.getPrivate();
                pub = keyPair.getPublic();
                return pub;

            } else {
                setLocale(defaultLocale);// Return Locale to English/Farsi
                return null;
            }

        } catch (Exception e) {

            setLocale(defaultLocale);// Return Locale to English/Farsi
            String s = e.toString();
            return null;

        }

    }

    //-------------------------------------------------------- Audio player section


    public void playOrStopHint(View view){
        // The shared AudioPlayer decides the state: a playing hint is stopped and autoplay turned
        // off, so later launches start muted; otherwise m0.mpeg is prepared and started.
        AppCompatImageView ivHint = (AppCompatImageView) view;
        if(AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            ivHint.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        }else {

            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m0.mpeg", mediaPlayer -> {
                AudioPlayer.getMediaPlayerInstance().start();
            }, mediaPlayer -> {
                // This second callback acts at most once per activity instance; it stops the first
                // clip, plays m1.mpeg and turns autoplay back on.
                if(secondSongPlayed)
                    return;

                secondSongPlayed = true;

                AudioPlayer.stopLocally();
                AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m1.mpeg", mediaPlayer2 -> {
                    AudioPlayer.getMediaPlayerInstance().start();
                });
                PrefrencesHelper.setAutoPlay(getApplicationContext(), true);

            });
            // The icon switches to the playing state as soon as preparation is requested, before
            // playback begins.
            ivHint.setImageResource(R.drawable.volume_high);
        }
    }

    //-------------------------------------------------------- Check Internet Connection  //

    public boolean isConnected()
    {
        boolean connected = false;
        try {
            // 인터넷 연결 상태 체크
            ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // True only when an active network exists and reports both available and connected; a
            // null ConnectivityManager or any other exception yields false.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
                return true;
            else
                return false;
        }
        catch(Exception e) {
            String s = e.getMessage();
            return false;
        }
    }

    //---------------------------------------------------------------------Time & date //

    PersianCalendar persianCalendar;
    /**
     * Picker and date fields used by onCreate's listener; faBirthDate holds the zero-padded
     * Persian date and enBirthDate the Gregorian one.
     */
    PersianDatePickerDialog picker;
    String faBirthDate, enBirthDate;
    PersianDate pdate;
    PersianDateFormat pdformater;

    private void showDatePicker() {
        picker.show();
    }

    /**
     * Parsing "0" plus the digits drops the leading zero again, so add_zero(7) returns 7, and
     * values of 10 or more pass through unchanged.
     */
    public int add_zero(int num) {
        return num < 10? Integer.parseInt("0" + Integer.toString(num)) : num;
    }

    //----------------- Xiaomi premises
    CustomAlertDialog customAlertDialog_xiaomi = null;
    /**
     * Runs from the first onResume; on API 23 and above, for the one manufacturer matched
     * case-insensitively, it offers to open that vendor's app-permission editor for this package.
     * Exceptions raised while building the dialog are swallowed.
     */
    private void xiaomiPermission() {
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            // Locale.ROOT keeps the lowercase conversion independent of the default locale, which
            // generatingMasterRSAKey changes at times.
            if ("xiaomi".equals(manufacturer.toLowerCase(Locale.ROOT))) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Skips building a second dialog while the first is still on screen.
                    if (customAlertDialog_xiaomi == null || !customAlertDialog_xiaomi.isShowing()) {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        customAlertDialog_xiaomi = new CustomAlertDialog(ActivationActivity.this, "درخواست اجازه دسترسی", "لطفاً مجوز دسترسی به تنظیمات ذیل را صادر نمایید تا امکان استفاده از گواهینامه دیجیتال برروی گوشی تلفن همراه شیائومی فعال شود:" + "\n" + " " + "\n" + "- Display pop-up windows while running in the background" + "\n" + "- Display popup window", "انصراف", "باز کردن تنظیمات");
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
                                customAlertDialog_xiaomi.dismiss();
                            }
                        });
                        customAlertDialog_xiaomi.show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------************************************************

    public static void showSoftKeyboard(final Context context, final EditText editText) {
        // Focus is requested at once, and the keyboard is requested 200 ms later from the field's
        // own message queue.
        try {
            editText.requestFocus();
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, 0);
                }
            }, 200);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        // Without a focused view, a new, unattached View is used so getWindowToken has an object
        // to be called on.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Changes both the JVM default locale and the application resources' configuration; callers
     * restore the previous locale themselves.
     */
    private void setLocale(Locale locale) {

        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    /**
     * On Android 10 or above without overlay permission it shows the settings prompt and returns
     * false; if the prompt is already showing it returns true, and when Settings.canDrawOverlays
     * already allows overlays, any open prompt is dismissed.
     */
    public boolean checkPermission() {
        if (PermissionsUtil.isAndroid10OrAbove() && !PermissionsUtil.checkDrawOverlayPermission(this)) {
            if (!Settings.canDrawOverlays(this)) {
                if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                    customAlertDialog_notXiaomi = new CustomAlertDialog(this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");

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

                    // false stops onClickActivate before the progress dialog appears.
                    return false;
                }
            } else if (customAlertDialog_notXiaomi != null)
                customAlertDialog_notXiaomi.dismiss();
        }

        return true;
    }

    //--------------------------------------------------------------------

    @Override
    public void onResume() {


        super.onResume();


        // The vendor permission prompt is offered on the first resume only.
        if(!isShowedPermissionDialog) {
            isShowedPermissionDialog = true;
            xiaomiPermission();
        }



        // Repeats checkPermission's overlay prompt on every resume, so coming back from the
        // settings screen with the permission granted dismisses any open prompt.
        if (PermissionsUtil.isAndroid10OrAbove() && !PermissionsUtil.checkDrawOverlayPermission(this)) {
            if (!Settings.canDrawOverlays(this)) {
                if (customAlertDialog_notXiaomi == null || !customAlertDialog_notXiaomi.isShowing()) {
                    customAlertDialog_notXiaomi = new CustomAlertDialog(this, "درخواست اجازه دسترسی", "لطفاً اجازه اجرا در پس زمینه را بدهید.", "انصراف", "باز کردن تنظیمات");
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
            } else if (customAlertDialog_notXiaomi != null)
                customAlertDialog_notXiaomi.dismiss();
        }
    }


    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // getCollatedErrorMessage merges all failed rules for one view; EditText fields show it
        // inline and other views show it as a toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(this,message, Toast.LENGTH_LONG,R.style.myToast_Is_Error).show();
            }
        }
    }
}
