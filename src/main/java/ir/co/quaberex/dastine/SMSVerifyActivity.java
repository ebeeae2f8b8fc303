/*
 * Drives the SMS confirmation step of activation: it reads the license, customer code, request URL
 * and activation request from the launching intent, shows a masked phone number, and lets the user
 * enter the received code. On submit the code is signed with the RSA key stored under a fixed
 * alias in the Android key store, wrapped with the license into an XML request and posted to the
 * activation endpoint. A success code in the reply marks the user activated in shared preferences
 * and opens the main screen. A resend button reposts the original activation request and is locked
 * by a two-minute countdown. An optional audio hint auto-plays according to a saved preference and
 * is released when the screen pauses or is destroyed.
 */
package ir.co.quaberex.dastine;

import org.apache.commons.lang3.StringUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mobsandgeeks.saripaar.ValidationError;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taldabex.RequestSingleton;
import prirobex.ApduUtil;

/**
 * Fields are filled in onCreate from intent extras and read later by the network callbacks, so
 * onCreate must have run before any request is sent.
 */
public class SMSVerifyActivity extends AppCompatActivity {

    String license;
    String url;
    String email;
    String mobileNumber;
    String customerCode;
    /**
     * Raw activation request from the launching intent; the phone number is cut from its tel
     * element, and the whole string is resent as the requestdata form field on resend.
     */
    String activationInfo;
    EditText txtConfirm;
    ProgressDialog csprogress;
    TextView lblEnterCode;
    String promptPrefix;
    String maskedMobile;
    String promptSuffix;
    AppCompatButton btn_resend;
    String tel;
    /**
     * Holds the most recent countdown; each startTimer call creates a new timer rather than
     * reusing this one.
     */
    CountDownTimer cTimer = null;
    public static String ACTIVATION_USER_INFO = "ACTIVATION_USER_INFO";
    /**
     * Base address for confirmation; activateUser appends the URL-encoded XML request directly
     * after the trailing requestdata= parameter.
     */
    String activationURL = "https://activation.vendor.example/api/activation/xmsrequest?requestdata=";
    TextView lblVersion;

    /**
     * Prevent Two Click on each view
     *
     * @param v The Clickable View
     */
    public static void preventTwoClick(final View v) {
        // Disabled at once so a second tap within the next 500 ms is ignored; the posted runnable
        // re-enables the view on the UI thread after the delay.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 500);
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
     * Signs the UTF-8 bytes of msg with SHA1withRSA using the key-store key and returns the
     * signature bytes converted to text by ApduUtil.toHex; that text goes in the sign element of
     * the confirmation request.
     */
    private String sign(PrivateKey privateKey, String msg) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(privateKey);
        sig.update(data);
        byte[] signatureBytes = sig.sign();
        return ApduUtil.toHex(signatureBytes);
    }

    private void startTimer() {
        // Counts down 120000 ms in 1000 ms steps; each tick shows whole seconds left, truncated by
        // integer division, so 119500 ms shows 119. The button stays disabled until onFinish
        // restores its label and enables it.
        cTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_resend.setText("درخواست مجدد کد فعالسازی " + (millisUntilFinished / 1000)
                        + " ثانیه");
                btn_resend.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btn_resend.setText("> درخواست مجدد کد فعالسازی");
                btn_resend.setEnabled(true);
            }
        };
        cTimer.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through the
        // interceptors registered with ViewPump.init.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);

        // Registers a global ViewPump whose Calligraphy interceptor applies the bundled default
        // font to views inflated afterwards.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        // Created once and shared: activateUser shows it while confirming, and the navigation
        // methods and error callbacks cancel it.
        csprogress = new ProgressDialog(SMSVerifyActivity.this);
        // initiate instances
        lblVersion = findViewById(R.id.lblVersion);
        String version = "Version: 2.8.0-36";
        lblVersion.setText(version);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is read with getSerializable and cast to String; if the intent has no
            // extras, every one of these fields stays null.
            license = (String) extras.getSerializable("license");
            email = (String) extras.getSerializable("email");
            customerCode = (String) extras.getSerializable("customerCode");
            url = (String) extras.getSerializable("url");
            activationInfo = (String) extras.getSerializable("activationInfo");
            // substringBetween returns null when either tag is missing or activationInfo is null,
            // leaving tel null.
            tel = StringUtils.substringBetween(activationInfo, "<tel>", "</tel>");
        }

        txtConfirm = findViewById(R.id.txtConfirmationCode2);
        // The keyboard's Done action runs the same connectivity check and submit as validateForm;
        // returning true consumes only that action, and other actions return false for default
        // handling.
        txtConfirm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                SMSVerifyActivity.hideKeyboard(SMSVerifyActivity.this);
                if (!isConnected())
                    StyleableToast.makeText(SMSVerifyActivity.this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",
                            Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                else
                    try {
                        SMSVerifyActivity.this.onValidationSucceeded();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                return true;
            }
            return false;
        });
        mobileNumber = tel;

        lblEnterCode = findViewById(R.id.lblEnterCode);
        promptPrefix = "لطفاً کد احراز هویت ارسال شده به شماره ";
        // Requires a phone number of at least 11 characters; a null or shorter value makes this
        // line throw. For 09123456789 the label shows 89****0912: the characters at indices 9 and
        // 10, four asterisks, then the first four characters.
        maskedMobile = mobileNumber.substring(9, 11) + "****" + mobileNumber.substring(0, 4);
        promptSuffix = " را وارد نمایید.";
        lblEnterCode.setText(promptPrefix + maskedMobile + promptSuffix);

        btn_resend = findViewById(R.id.btn_resend);
        // Resend disables the button briefly, reposts the stored activation request and restarts
        // the two-minute lock.
        btn_resend.setOnClickListener(view -> {
            preventTwoClick(view);
            createUserAgain(view);
            startTimer();
        });
        // Resend starts locked for the first two minutes after the screen opens.
        startTimer();

        AppCompatImageView ivPlayHint = findViewById(R.id.ivPlayHint);
        // Check autoplay, if true -> play that, else -> show imageView mute
        if (!PrefrencesHelper.getAutoPlay(getApplicationContext())) {
            ivPlayHint.setImageResource(R.drawable.volume_off);
        }
        // After two seconds the hint is clicked programmatically only if the screen is still
        // attached and auto-play is on, so leaving the screen quickly does not start audio.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (lblVersion.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(getApplicationContext()))
                ivPlayHint.performClick();
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back returns to ActivationActivity instead of the default back behaviour, cancelling any
        // progress dialog before finishing.
        Intent activationActivity = new Intent(getApplicationContext(), ActivationActivity.class);
        startActivity(activationActivity);
        if (csprogress != null) {
            csprogress.cancel();
        }
        this.finish();
    }

    public void onValidationSucceeded() throws UnsupportedEncodingException {
        // Digits are normalized through Util.changeNumberToEnglish and written back to the field,
        // so the string that is checked and signed is the one the field then shows.
        txtConfirm.setText(Util.changeNumberToEnglish(txtConfirm.getText().toString()));

        /* Sign the activation code and send it for confirmation */
        String activationCode = txtConfirm.getText().toString();

        // Emptiness is tested after normalization; an empty code only shows an error toast and
        // sends nothing.
        if (activationCode.isEmpty()) {
            StyleableToast.makeText(this, "لطفاٌ کد تأیید را وارد نمایید", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        } else {
            // Exceptions of the three caught types are only printed and leave signMsg null; the
            // request is sent only when both a key and a signature exist.
            PrivateKey privateKey = getPrivateKey();
            String signMsg = null;
            try {
                signMsg = sign(privateKey, activationCode);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (SignatureException e) {
                e.printStackTrace();
            }
            if (signMsg != null && privateKey != null) {
                activateUser(license, signMsg, customerCode);
            }
        }
    }

    /**
     * Click handler with the same effect as back: open ActivationActivity, cancel the dialog,
     * finish.
     */
    public void goToActivationActivity(View view) {
        Intent activationActivity = new Intent(getApplicationContext(), ActivationActivity.class);
        startActivity(activationActivity);
        if (csprogress != null) {
            csprogress.cancel();
        }
        this.finish();
    }

    /**
     * Walks the key store aliases for RSA_MASTER and returns that entry's private key only when it
     * is a private-key entry; it returns null when the alias is absent, the entry is of another
     * type or any exception is thrown.
     */
    public PrivateKey getPrivateKey() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store takes no input stream, but load(null) is still required before
            // any lookup.
            ks.load(null);
            Enumeration aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                if (alias.equals("RSA_MASTER")) {
                    // No protection parameter is passed; Android key store entries are fetched
                    // without a password.
                    KeyStore.Entry entry = ks.getEntry(alias,
                            null);

                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        // Get the Private key
                        return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Key store errors leave the key unavailable
        }
        return null;
    }

    public void goToMainActivity() {
        // Called after a confirmed activation; the progress dialog is cancelled and this screen
        // finished so back does not return here.
        Intent mainIntent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(mainIntent);
        if (csprogress != null) {
            csprogress.cancel();
        }
        this.finish();
    }

    public boolean isConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE
            );
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Reports connected only when an active network exists and is both available and
            // connected; any exception from the lookup counts as offline.
            return (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected());
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
    }

    /**
     * Reposts the original activation request to the url extra as a form field to request a new
     * code; the reply is checked for the same success marker as in activateUser, and the progress
     * dialog is cancelled only on a transport error.
     */
    public void createUserAgain(View view) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The marker has literal backslashes before its quotes, so it matches a
                        // reply whose quotes are backslash-escaped, such as <code
                        // id=\"0\">success</code>.
                        String state = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                        if (state != null && state.equals("success")) {
                            StyleableToast.makeText(SMSVerifyActivity.this, "کد فعالسازی با موفقیت ارسال شد.", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                        } else {
                            // Without success, the text after '<code ' is cleaned for display:
                            // defaultString turns a missing match into an empty message,
                            // backslashes and quotes are removed and '>' becomes a space, so
                            // id=\"5\">bad becomes id=5 bad.
                            String errorMessage = StringUtils.defaultString(StringUtils.substringBetween(response, "<code ", "</code>"));
                            errorMessage = errorMessage.replaceAll("\\\\", "")
                                    .replaceAll("\"", "")
                                    .replaceAll(">", " ");
                            StyleableToast.makeText(SMSVerifyActivity.this,
                                    "خطا در ارسال کد فعال سازی\r\n" + errorMessage,
                                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        csprogress.cancel();
                        StyleableToast.makeText(SMSVerifyActivity.this, "خطا در ارسال کد فعال سازی",
                                Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                // Volley sends this map form-encoded in the POST body, unlike activateUser, which
                // carries its data in the query string.
                MyData.put("requestdata", activationInfo);
                return MyData;
            }
        };
        // RequestSingleton.getInstance(this) supplies the shared queue; Volley delivers the
        // callbacks later on the main thread.
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Stores "3" under USER_ACTIVATED in a preferences file of the same name; commit writes
     * synchronously, so the flag is saved before goToMainActivity runs.
     */
    public void setUserActivated() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(
                ActivationActivity.USER_ACTIVATED, Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ActivationActivity.USER_ACTIVATED, "3");
        editor.commit();
    }

    /**
     * Shows the progress dialog, then builds an XML request with application 8, action
     * activationotpconfirm, the customer code, license and signature, and posts it URL-encoded in
     * the query string of activationURL.
     */
    public void activateUser(String license, String sign, String customerCode) throws UnsupportedEncodingException {
        csprogress.setMessage("در حال فعالسازی ...");
        csprogress.show();

        String requestData = "<request>\n" +
                "\t<application>8</application>\n" +
                "\t<action>activationotpconfirm</action>\n" +
                "\t<customercode>" + customerCode + "</customercode>\n" +
                "\t<body>\n" +
                "\t\t<license>" + license + "</license>\n" +
                "\t\t<sign>" + sign + "</sign>\n" +
                "\t</body>\n" +
                "</request>";

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                activationURL + URLEncoder.encode(requestData, "UTF-8"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is cancelled before the reply is inspected, so it closes on
                        // success and failure alike.
                        csprogress.cancel();
                        String state = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                        if (state != null && state.equals("success")) {
                            // setUserActivated commits the flag before goToMainActivity finishes
                            // this activity.
                            setUserActivated();
                            goToMainActivity();
                        } else {
                            // Same cleanup as the resend reply, shown under the license-check
                            // error heading.
                            String errorMessage = StringUtils.defaultString(StringUtils.substringBetween(response, "<code ", "</code>"));
                            errorMessage = errorMessage.replaceAll("\\\\", "")
                                    .replaceAll("\"", "")
                                    .replaceAll(">", " ");
                            StyleableToast.makeText(SMSVerifyActivity.this,
                                    "خطا در فرایند بررسی مجوز\r\n" + errorMessage,
                                    Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        csprogress.cancel();
                        StyleableToast.makeText(SMSVerifyActivity.this, "خطا در فرایند بررسی مجوز",
                                Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                    }
                }
        );
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Button handler: refuses to submit while offline, otherwise runs the sign-and-confirm path.
     */
    public void validateForm(View view) throws UnsupportedEncodingException {
        if (!isConnected())
            StyleableToast.makeText(this, "لطفا از اتصال خود به اینترنت اطمینان حاصل نمایید.!",
                    Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
        else
            onValidationSucceeded();
    }

    public void onValidationFailed(List<ValidationError> errors) {
    }

    /**
     * Toggles the hint: stopping also turns auto-play off, while starting prepares m2.mpeg, plays
     * it once the player reports ready and turns auto-play on. The saved choice decides the
     * delayed auto-click in onCreate next time.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView imageView = (AppCompatImageView) view;
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
            imageView.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), false);
        } else {
            AudioPlayer.setSourceAndPreparePlayer(getApplicationContext(), "m2.mpeg", mediaPlayer -> AudioPlayer.getMediaPlayerInstance().start());
            imageView.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(getApplicationContext(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause as well as on destroy stops the hint whenever the screen leaves the
        // foreground.
        AudioPlayer.releasePlayer();
    }
}
