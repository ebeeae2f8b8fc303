/*
 * Drives first-run device activation. It screens the device at start, collects a mobile number and
 * a national ID, and validates them. It then gets a push token and an RSA key from the Android
 * keystore and posts an XML activation request. When the returned active key verifies, it stores
 * the response and moves on to SMS verification; users already activated go straight to the main
 * screen. Steps share state through fields: sysInfo and deviceGuid feed the request, activationXml
 * is kept for the next screen, and progressDialog is created in onCreate, shown by startActivation
 * and cancelled on each exit path.
 */
package ir.dalvilia.special.dastine.activities;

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

import org.apache.commons.lang3.StringUtils;

import environment.EnvironmentChecker;

import helpers.HintPlayer;
import helpers.NationalIdValidator;

import overlay.OverlayPermissionHelper;

import datepicker.PickedDate;
import datepicker.DatePickListener;

import dialogs.ConfirmDialog;
import dialogs.MessageDialog;
import dialogs.InfoDialog;

import dates.DateModel;
import dates.DateHelper;

import safety.SafetyChecker;

import startup.FirebaseStarter;

import taldabex.RequestSingleton;

import prirobex.CryptoUtil;

/**
 * Acts as the Saripaar validation listener: validateForm starts validation, and the two callbacks
 * below decide whether startActivation runs.
 */
public class ActivationActivity extends AppCompatActivity implements Validator.ValidationListener {
    /**
     * Used both as the SharedPreferences file name and as the key inside that file; isActivated
     * treats only the stored string "3" as activated.
     */
    public static String Activated_KEY = "USER_ACTIVATED";
    /**
     * Saripaar requires non-empty text of exactly 11 characters here before onValidationSucceeded
     * runs; the check sees the raw text, before onValidationSucceeded normalizes the digits.
     */
    @Length(max = 11, message = "\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0628\u0627\u06cc\u062f 11 \u0631\u0642\u0645 \u0628\u0627\u0634\u062f", min = 11)
    @NotEmpty(message = "\u0641\u06cc\u0644\u062f \u0627\u062c\u0628\u0627\u0631\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f")
    EditText txtmobileNo;
    /**
     * Must hold exactly 10 characters to pass annotation validation; NationalIdValidator runs only
     * afterwards, inside onValidationSucceeded.
     */
    @Length(max = 10, message = "\u06a9\u062f \u0645\u0644\u06cc \u0628\u0627\u06cc\u062f 10 \u0631\u0642\u0645 \u0628\u0627\u0634\u062f", min = 10)
    @NotEmpty(message = "\u0641\u06cc\u0644\u062f \u0627\u062c\u0628\u0627\u0631\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f")
    EditText txtNationalId;
    /**
     * Set by startActivation and prepareAndSendActivation from getOrCreateKeyPair; its encoded
     * form goes into the publickey element of the request.
     */
    PublicKey publicKey;
    TextView lblVersion;
    Validator validator;
    /**
     * Cached by initSysInfo; null means not yet read, and both senders refuse to post when it is
     * null or empty.
     */
    private String sysInfo;
    /**
     * Null until getSysInfo needs it, then a random UUID string kept for the activity's life, so
     * the GUID element and a sysinfo derived from it agree within one run.
     */
    String deviceGuid;
    /**
     * Created in onCreate only after the task-root and device checks pass; the request paths
     * cancel it on each outcome.
     */
    ProgressDialog progressDialog;
    // Certificate used to verify the active key returned by the activation server
    public String activatorCertificate = "MIIDqDCCApCgAwIBAgIIcSsdyaCppFkwDQYJKoZIhvcNAQELBQAwLzESMBAGA1UEAwwJVGVzdFN1YkNBMQwwCgYDVQQKDANQS0kxCzAJBgNVBAYTAklSMB4XDTIwMDQyNzA2MTE0NVoXDTIzMDQyNzA2MTE0NVowFzEVMBMGA1UEAwwMTVZSQWN0aXZhdG9yMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjKoOE1VKTudieKeoC7fSMZg93owbByWBfTJ9jsUOHpwrczaqBB/B5H2n5/WgmcqbU5aQQ+Icdorb3kCtZr5L/QdNvX/IyohwmnjEA0Vy9LD7XA9vYMm+NHV16e+AfjWLpGTF/+EeWxSfX5+lXgMTtlFLhLhgt6EtZq2MJ7/veM3nuyl/sXtc86D6IrjSBu1UOdUwftB4um/IY2ns2RghWrTmpBbRsqWsozYjSr+oKh91qQ/+klqiqSLkcJCifjgzRUW+MhFZ/KtF0g5xwfDLMLGAudDe4PCPhHKLbhnV73KwPO1R2Tl6RG3qYttTYmXeyCXmvIYGkFfWKDsVsmsvJwIDAQABo4HfMIHcMEAGCCsGAQUFBwEBBDQwMjAwBggrBgEFBQcwAYYkaHR0cDovL3ZhLnRyYWluaW5ncGthLnBraS5jby5pci9vY3NwMB0GA1UdDgQWBBTaGAHK8TidBU7Uf96LhttI+CoPezAMBgNVHRMBAf8EAjAAMB8GA1UdIwQYMBaAFDkmNnubyYi1/SBn/LLGsOU2WUogMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly92YS50cmFpbmluZ3BrYS5wa2kuY28uaXIvc3ViY2EuY3JsMA4GA1UdDwEB/wQEAwIGwDANBgkqhkiG9w0BAQsFAAOCAQEAK5I0dUEDaHYVN1xJhX15aBc6sGhWI3UFDYjsWn5P83xnd1tI1Itdcx1NI1M+/e7AF+0tbSUUl05S5oMFOPRNeUVIZEXVpex7DkImaXgC7dC+4OdrhbjIemAzGLnXhGzX7AFfwoyQ9iLbRr8bjgS7OTEMKszSdzoGoi82CLw3OMJLS7sfMokPVziwNaColU5LdEBLmOFhWnj094FmZTyUALVdE0dIVxAHpKd6GE+E12/r9rZT2dKGmP5/Xiy2h+Iu2HPr1BIFb0DNLKZWp3M0Y4AoPrfT9BvZxZ1X8G9IRfcC4cOG4dtUhyyMpRHRey8aWPP4yD1hzTAk66MoLIBCWw==";

    /**
     * Opens the main screen and closes this one; the progress dialog is cancelled first so no
     * dialog window stays attached to a finishing activity.
     */
    private void goToMKeyone() {
        Intent intent = new Intent(getApplicationContext(), MKeyoneActivity.class);
        startActivity(intent);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    /**
     * Changes both the JVM default locale and the application resources' configuration;
     * getOrCreateKeyPair uses it to switch temporarily and then switch back.
     */
    private void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Finishes the activity with an error toast when any device check trips or when a check
     * throws. It reports nothing else, so onCreate tests isFinishing right after calling it.
     */
    private void checkDeviceSafety() {

        try {
            EnvironmentChecker environmentChecker = new EnvironmentChecker(getApplicationContext());
            String radioVer = Build.getRadioVersion();
            String BuildProduct = Build.PRODUCT;

            boolean notProduction = BuildProduct.contains("vbox");
            boolean testKey = Build.FINGERPRINT.endsWith("test-keys");
            boolean isHardwareNotProduction = Build.HARDWARE.toLowerCase().contains("intel") || Build.HARDWARE.toLowerCase().contains("vbox");
            boolean isGenymotion = Build.MANUFACTURER.equals("Genymotion");

            if (environmentChecker.isRooted() || SafetyChecker.isRooted(this) || radioVer == null || radioVer.isEmpty() || radioVer.equals("1.0.0.0") || isHardwareNotProduction || (testKey && isGenymotion) || notProduction || DeviceCheck.isEmulator()) {
                StyleableToast.makeText(this, getString(R.string.execution_error), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                finish();
            }
        } catch (Exception ex) {
            // An exception from any check is treated like a failed check: the user sees a message
            // and the activity closes.
            ex.printStackTrace();
            StyleableToast.makeText(this, "\u0627\u0645\u06a9\u0627\u0646 \u0627\u062c\u0631\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0631 \u0631\u0648\u06cc \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0634\u0645\u0627 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            finish();
        }
    }

    /**
     * Stores whatever getSysInfo returns into the field, including the hash derived from
     * deviceGuid when storage has none, so later senders see a non-empty value.
     */
    private void initSysInfo() throws NoSuchAlgorithmException {
        //Sysinfo
        //read the sysinfo from storage
        sysInfo = getSysInfo();
    }

    /**
     * Shared by checkOverlayPermission and onResume so a second dialog is not built while one is
     * still showing.
     */
    ConfirmDialog overlayPermissionDialog;
    /**
     * Null until requestMiuiPermission first builds it; that method checks it so only one copy is
     * shown at a time.
     */
    InfoDialog miuiPermissionDialog = null;

    /**
     * Offers a way forward when no push token is available: the dialog button sends the activation
     * without a token through prepareAndSendActivation, then closes the dialog.
     */
    private void showGoogleTokenError() {
        final MessageDialog messageDialog = new MessageDialog(ActivationActivity.this, "\u062a\u0648\u062c\u0647", getResources().getString(R.string.google_token_error), "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645");
        messageDialog.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivationActivity.preventTwoClick(v);
                prepareAndSendActivation();
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * Focus is requested at once, while the soft keyboard is asked for 200 ms later on the view's
     * message queue so the focus change has settled first; failures are only logged.
     */
    public static void focusAndShowKeyboard(final Context context, final EditText editView) {
        try {
            editView.requestFocus();
            editView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editView, 0);
                }
            }, 200);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    //This method validates the active key against the sysinfo and the activator certificate
    private boolean verifyActiveKey(String activeKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateException {
        // Reads the same sysinfo that was placed in the request, so the server's signature is
        // checked against what this device sent; an empty value fails verification without calling
        // CryptoUtil.
        String sysinfo = getSysInfo();
        if (sysinfo.equals("")) {
            return false;
        }
        // The signature check and its use of activatorCertificate are done by
        // CryptoUtil.verifySignature; any exception it throws propagates to the catch in
        // postActivationRequest.
        return CryptoUtil.verifySignature(activeKey, sysinfo, activatorCertificate);
    }

    /**
     * Pads through a string and parses back, so the numeric value is unchanged: 7 becomes "07" and
     * parses to 7, and 12 is returned as is. A negative input such as -3 builds "0-3", which
     * Integer.parseInt rejects with NumberFormatException.
     */
    public int toTwoDigits(int digit) {
        String result = "";
        int finalVal;
        if (digit < 10) {
            result = "0" + Integer.toString(digit);
            finalVal = Integer.parseInt(result);
            return finalVal;
        }
        return digit;
    }

    public PublicKey getOrCreateKeyPair() {
        // The caller's default locale is captured first so it can be put back before each return or
        // after a failure.
        Locale currentLocale = Locale.getDefault();
        try {
            //switch the locale to English while the key is created
            setAppLocale(Locale.ENGLISH);
            // Loading the AndroidKeyStore with a null parameter is the form this provider takes;
            // there is no file or password.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            boolean keyNotFound = false;
            // Scans every alias for RSA_MASTER. A private-key entry under that alias is reused and
            // its certificate's public key returned. An entry of another kind sets keyNotFound,
            // which later skips generation and leads to a null result.
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (alias.equals("RSA_MASTER")) {
                    KeyStore.Entry keyEntry = keyStore.getEntry("RSA_MASTER", null);
                    if (!(keyEntry instanceof KeyStore.PrivateKeyEntry)) {
                        keyNotFound = true;
                        continue;
                    }
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
                    // The key is stored in the field as well as returned; the private key itself
                    // stays inside the keystore.
                    publicKey = ((KeyStore.PrivateKeyEntry) keyEntry).getCertificate().getPublicKey();
                    KeyPair asymmetricKeyPair = new KeyPair(publicKey, privateKey);
                    setAppLocale(currentLocale);
                    return publicKey;
                }
            }

            // Reached only when no RSA_MASTER alias was seen. The AndroidKeyStore provider stores
            // the generated pair under that alias, so the next call takes the reuse branch.
            if (!keyNotFound) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 1);
                // Certificate parameters: 1024-bit RSA, subject CN=RSA_MASTER, serial 1337, valid
                // from now until the same moment one year later. The dates are taken while the
                // English locale is in force.
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getApplicationContext()).setAlias("RSA_MASTER").setKeySize(1024).setSubject(new X500Principal("CN=" + "RSA_MASTER")).setSerialNumber(BigInteger.valueOf(1337)).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                //Initialize Key Pair Generator
                kpg.initialize(spec);
                KeyPair kp = kpg.generateKeyPair();

                //reset original locale
                setAppLocale(currentLocale);
                PrivateKey privateKey = kp.getPrivate();
                return kp.getPublic();
            }
            setAppLocale(currentLocale);
            return null;
        } catch (Exception e) {
            // Any keystore or generation failure restores the captured locale and ends in null,
            // which both senders turn into a key-generation error toast.
            setAppLocale(currentLocale);
            e.toString();
        }

        return null;
    }

    //Check overlay preference.
    public boolean checkOverlayPermission() {
        // ---Ask for overlay permission---
        if (OverlayPermissionHelper.isOverlayRequired() && !OverlayPermissionHelper.hasOverlayPermission(this)) {
            // The helper decides whether overlay access matters on this device; the platform check
            // Settings.canDrawOverlays is then consulted directly.
            if (!Settings.canDrawOverlays(ActivationActivity.this)) {
                // Returns false only when it builds and shows a new dialog here. If permission is
                // granted, not required, or a dialog is already showing, it returns true and
                // startActivation continues.
                if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog = new ConfirmDialog(ActivationActivity.this, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc", "\u0644\u0637\u0641\u0627\u064b \u0627\u062c\u0627\u0632\u0647 \u0627\u062c\u0631\u0627 \u062f\u0631 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647 \u0631\u0627 \u0628\u062f\u0647\u06cc\u062f.", "\u0627\u0646\u0635\u0631\u0627\u0641", "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
                    overlayPermissionDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each dialog button is disabled for 500 ms by preventTwoClick so a
                            // double tap cannot fire the settings request twice.
                            ActivationActivity.preventTwoClick(v);
                            OverlayPermissionHelper.requestOverlayPermission(ActivationActivity.this);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivationActivity.preventTwoClick(v);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.show();
                    return false;
                }
            } else {
                // Once permission exists, any dialog left from an earlier prompt is closed.
                if (overlayPermissionDialog != null) {
                    overlayPermissionDialog.dismiss();
                }
            }
        }

        return true;
    }

    /**
     * Posts the request XML as the form field requestdata. On a success code it opens the link
     * found between the link tags. Network errors and parse failures are ignored, so a missing
     * help link never blocks activation.
     */
    public void requestHelpLink(String url, final String xmlRequest) {
        // Post params to be sent to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The start marker has a backslash before each quote, so it matches a
                            // response whose quotes arrive escaped. StringUtils.substringBetween
                            // returns null when a marker is missing, and the null check covers
                            // that.
                            String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String link = StringUtils.substringBetween(response, "<link>", "</link>");
                                HintPreferences.openLink(getApplicationContext(), link);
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
                // Volley calls getParams for POST bodies and form-encodes this map, so the XML
                // travels as one url-encoded field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", xmlRequest);
                return params;
            }
        };

        // Added to the shared queue; the response is handled later on the main thread, so this
        // method returns at once.
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Sends an activation request to the server and handles its response.
     */
    public void postActivationRequest(final String url, final String xmlRequest) {
        // Post params to be sent to the server
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing so it disappears on every response,
                        // successful or not; Volley delivers this callback on the main thread.
                        progressDialog.cancel();
                        try {
                            String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                            if (code != null && code.equals("success")) {
                                String activeKey = StringUtils.substringBetween(response, "<activekey>", "</activekey>");
                                String license = StringUtils.substringBetween(response, "<license>", "</license>");
                                // Only a key that verifies against the device's sysinfo saves the
                                // response and advances; otherwise the user stays on this screen
                                // with an error toast and can submit again.
                                if (verifyActiveKey(activeKey)) {
                                    //save activation data to storage
                                    StorageUtils.saveActivationData(response, ActivationActivity.this);
                                    StyleableToast.makeText(ActivationActivity.this, "\u0645\u062c\u0648\u0632 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062a\u0627\u06cc\u06cc\u062f \u0634\u062f", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                                    openSmsVerify(license, "", "YOUR_CUSTOMER_CODE", url);
                                } else {

                                    StyleableToast.makeText(ActivationActivity.this, "\u06a9\u062f \u0645\u0634\u062a\u0631\u06cc \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                                }
                            } else {
                                // Takes the text after the code tag's name and cleans it for
                                // display. With escaped quotes, <code id=\"12\">Bad</code> yields
                                // the slice id=\"12\">Bad. Removing backslashes and quotes and
                                // turning > into a space gives id=12 Bad. With no code tag this is
                                // null, and the next replaceAll throws into the catch below.
                                String errCode = StringUtils.substringBetween(response, "<code ", "</code>");
                                errCode = errCode.replaceAll("\\\\", "");
                                errCode = errCode.replaceAll("\"", "");
                                errCode = errCode.replaceAll(">", " ");
                                StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0641\u0631\u0627\u06cc\u0646\u062f \u0628\u0631\u0631\u0633\u06cc \u0645\u062c\u0648\u0632\r\n" + errCode, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();

                                final MessageDialog messageDialog = new MessageDialog(ActivationActivity.this, "\u067e\u0627\u06cc\u0627\u0646 \u0641\u0631\u0627\u06cc\u0646\u062f", errCode, "\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645");
                                messageDialog.getButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ActivationActivity.preventTwoClick(v);
                                        messageDialog.dismiss();
                                    }
                                });
                                messageDialog.show();
                            }
                        } catch (Exception e) {
                            // One generic message covers verification exceptions and unexpected
                            // response shapes alike.
                            StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0641\u0631\u0627\u06cc\u0646\u062f \u0628\u0631\u0631\u0633\u06cc \u0645\u062c\u0648\u0632", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also cancel the dialog; Volley's message is appended,
                // and a null message prints as the text null.
                progressDialog.cancel();
                // error
                StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0641\u0631\u0627\u06cc\u0646\u062f \u0628\u0631\u0631\u0633\u06cc \u0645\u062c\u0648\u0632\r\n" + error.getMessage(), Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", xmlRequest);
                return params;
            }
        };
        RequestSingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Passes license, email, customer code, the request URL and the stored activationXml to the
     * SMS step as bundle extras. It then cancels the dialog and finishes this screen, so back
     * navigation does not return here.
     */
    private void openSmsVerify(String license, String email, String customerCode, String registerUrl) {
        Intent i = new Intent(getApplicationContext(), SMSVerifyActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("license", license);
        b.putSerializable("email", email);
        b.putSerializable("customerCode", customerCode);
        b.putSerializable("url", registerUrl);
        b.putSerializable("activationInfo", activationXml);
        i.putExtras(b);
        startActivity(i);
        if (progressDialog != null)
            progressDialog.cancel();
        finish();
    }

    private static void startPlayer(MediaPlayer player) {
        // Starts the player held by HintPlayer once preparation completes.
        HintPlayer.getPlayer().start();
    }

    /**
     * This method will prepare input parameters and send an activation request to server
     * without the need of google token.
     */
    private void prepareAndSendActivation() {
        // Repeats the second half of startActivation, except that the googletoken element is
        // concatenated from a null reference and so contains the text null. sysInfo is expected to
        // be filled already by the initSysInfo call in startActivation.
        publicKey = getOrCreateKeyPair();
        if (publicKey == null) {
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062a\u0648\u0644\u06cc\u062f \u06a9\u0644\u06cc\u062f!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }
        //Send activation request
        final String activationXml = "<request>\n" +
                "\t<application>8</application>\n" +
                "\t<action>activation</action>\n" +
                "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "\t<body>\n" +
                "\t\t<email></email>\n" +
                "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                "\t\t<googletoken>" + null + "</googletoken>\n" +
                "\t\t<GUID>" + deviceGuid + "</GUID>\n" +
                "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                "\t\t<nationalid>" + txtNationalId.getText().toString() + "</nationalid>\n" +
                "\t\t<tel>" + txtmobileNo.getText().toString() + "</tel>\n" +
                "\t\t<birthdate></birthdate>\n" +
                "\t\t<otprequired>True</otprequired>\n" +
                "\t</body>\n" +
                "</request>";
        // Kept in the field before sending so openSmsVerify can forward the exact request once the
        // response arrives.
        this.activationXml = activationXml;

        // A missing sysinfo stops here with a message, and the dialog is cancelled because no
        // response callback will do it.
        if (sysInfo != null && !sysInfo.isEmpty()) {
            //send activation request to the server
            postActivationRequest("https://activation.service.example/api/activation/xmlrequest", activationXml);
        } else {
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "\u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u062f\u0647 \u0631\u0627 \u0627\u0639\u0637\u0627 \u0628\u0641\u0631\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
        }
    }

    /**
     * Returns the sysinfo, read from storage or derived from the device GUID.
     */
    private String getSysInfo() throws NoSuchAlgorithmException {
        // Prefers the cached field; only when that is null does it read storage, and a stored
        // value found there is cached for later calls.
        String sysinfo = sysInfo;
        // if the sysInfo is null then read it from storage.
        if (sysinfo == null) {
            //Read activation data from storage
            String activationData = StorageUtils.readActivationData(ActivationActivity.this);
            // get sysinfo
            sysinfo = StringUtils.substringBetween(activationData, "<sysinfo>", "</sysinfo>");
            // The field is written even when storage had no value, leaving it null, so the
            // fallback below runs again on each call until initSysInfo stores its result.
            sysInfo = sysinfo;
            if (sysinfo != null) return sysinfo;
            //sysInfo can be null.
            if (deviceGuid == null || deviceGuid.equals(""))
                deviceGuid = UUID.randomUUID().toString();
            // Fallback: the GUID string is encoded as UTF-16LE bytes, hashed over its full length
            // by CryptoUtil.hash and Base64-encoded. Repeated calls in one run reuse the same
            // deviceGuid as input.
            byte[] sysInfo = CryptoUtil.hash(deviceGuid.getBytes(StandardCharsets.UTF_16LE), 0, deviceGuid.getBytes(StandardCharsets.UTF_16LE).length);
            sysinfo = CryptoUtil.encodeBase64(sysInfo);
        }
        return sysinfo;
    }

    /**
     * Returns the public key encoded as a Base64 {@link String}.
     *
     * @return Base64 encoded public key.
     */
    public static String encodePublicKey(PublicKey publicKey) {
        // Base64-encodes the key's standard encoded form from getEncoded; a null key would throw
        // NullPointerException, which is why both senders check for null first.
        return CryptoUtil.encodeBase64(publicKey.getEncoded());
    }

    private void verifyActivationState() {
        isActivated();
    }

    public boolean isActivated() {
        try {
            // Mode 0 is MODE_PRIVATE. With no stored value getString returns null, equals then
            // throws, and the empty catch turns that into false. Any value other than "3" also
            // gives false.
            SharedPreferences pref = getSharedPreferences(Activated_KEY, 0);
            String e = pref.getString(Activated_KEY, null);
            return e.equals("3");
        } catch (Exception x) {

        }
        return false;
    }

    public boolean isNetworkAvailable() {
        try {
            // Requires an active network that reports both available and connected; a missing
            // service or any exception counts as offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return false;
    }

    public static void preventTwoClick(final View view) {
        // Disables the view at once and re-enables it 500 ms later on its own queue, so taps in
        // that window are ignored.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    public void startActivation() {
        try {
            // Order matters. The overlay check comes first, so no progress dialog shows while the
            // user is sent to settings. initSysInfo runs before the request is built, so the
            // sysinfo element is filled.
            if (!checkOverlayPermission()) return;

            progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc ...");
            progressDialog.show();
            //Read sysInfo
            initSysInfo();
            // FirebaseInstanceId.getToken can return null when no token has been issued yet; that
            // case hands off to showGoogleTokenError, whose button sends the request without a
            // token.
            String googleToken = FirebaseInstanceId.getInstance().getToken();
            if (googleToken == null || googleToken.isEmpty()) {
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631\u0647\u0627\u06cc \u0646\u0648\u062a\u06cc\u0641\u06cc\u06a9\u06cc\u0634\u0646!", Toast.LENGTH_LONG, R.style.myToast_Is_Information).show();
                showGoogleTokenError();
                return;
            } else {
                StyleableToast.makeText(ActivationActivity.this, "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0646\u0648\u062a\u06cc\u0641\u06cc\u06a9\u06cc\u0634\u0646 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f!", Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
            }

            // From here the steps match prepareAndSendActivation, with the real token placed in
            // the request.
            publicKey = getOrCreateKeyPair();
            if (publicKey == null) {
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062a\u0648\u0644\u06cc\u062f \u06a9\u0644\u06cc\u062f!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
                return;
            }
            //Send activation request
            final String activationXml = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>activation</action>\n" +
                    "\t<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<email></email>\n" +
                    "\t\t<sysinfo>" + sysInfo + "</sysinfo>\n" +
                    "\t\t<googletoken>" + googleToken + "</googletoken>\n" +
                    "\t\t<GUID>" + deviceGuid + "</GUID>\n" +
                    "\t\t<publickey>" + encodePublicKey(publicKey) + "</publickey>\n" +
                    "\t\t<nationalid>" + txtNationalId.getText().toString() + "</nationalid>\n" +
                    "\t\t<tel>" + txtmobileNo.getText().toString() + "</tel>\n" +
                    "\t\t<birthdate></birthdate>\n" +
                    "\t\t<otprequired>True</otprequired>\n" +
                    "\t</body>\n" +
                    "</request>";
            this.activationXml = activationXml;

            // sysInfo was just set by initSysInfo, so this branch fails only when that value is
            // empty, for example an empty sysinfo element in stored data.
            if (sysInfo != null && !sysInfo.isEmpty()) {
                //send activation request to the server
                postActivationRequest("https://activation.service.example/api/activation/xmlrequest", activationXml);
            } else {
                progressDialog.cancel();
                StyleableToast.makeText(ActivationActivity.this, "\u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u062f\u0647 \u0631\u0627 \u0627\u0639\u0637\u0627 \u0628\u0641\u0631\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        } catch (Exception e) {
            // Any exception, including NoSuchAlgorithmException from initSysInfo, closes the
            // dialog and shows one generic error.
            progressDialog.cancel();
            StyleableToast.makeText(ActivationActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u0641\u0631\u0627\u06cc\u0646\u062f \u0627\u0639\u0637\u0627\u06cc \u0645\u062c\u0648\u0632", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }
    }



    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Disable night mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Night mode is forced off before super.onCreate so the first inflation already uses the
        // day theme.
        super.onCreate(savedInstanceState);

        // Initialize ViewPump
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/desired_font.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_activation);

        /*
            If the Activity is not task root close the activity.
         */
        if (!isTaskRoot()) {
            // Returning right after finish keeps the rest of setup, including the network calls
            // below, from running for a duplicate instance.
            finish();
            return;
        }

        checkDeviceSafety();
        // checkDeviceSafety reports failure only by calling finish, so isFinishing is how its
        // result is read here.
        if (isFinishing()) return;

        //Init progress dialog
        progressDialog = new ProgressDialog(this);

        txtmobileNo = (EditText) findViewById(R.id.txtmobileNo);
        // Tapping a non-empty field selects all of its text so it can be replaced in one go; the
        // national ID field below does the same.
        txtmobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtmobileNo.getText().toString().isEmpty()) {
                    txtmobileNo.setSelection(0, txtmobileNo.getText().length());
                }
            }
        });

        txtNationalId = (EditText) findViewById(R.id.txtNationalId);
        txtNationalId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtNationalId.getText().toString().isEmpty()) {
                    txtNationalId.setSelection(0, txtNationalId.getText().length());
                }
            }
        });
        // validator
        validator = new Validator(this);
        // Validator reads the Saripaar annotations on this activity's fields and reports to the
        // two callbacks implemented below.
        validator.setValidationListener(this);

        lblVersion = (TextView) findViewById(R.id.lblVersion);
        //goes to main activity in case the app is already activated by the user.
        if (isActivated()) {
            // goToMKeyone finishes the activity, but the setup after this if-else still runs to
            // the end of this onCreate call.
            goToMKeyone();
        } else {
            lblVersion.setText("Version: 2.10.2-47");
            try {
                // Reads or derives sysinfo early; a NoSuchAlgorithmException is only logged, and
                // startActivation calls initSysInfo again before sending.
                initSysInfo();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // Notification channels exist from API 26. Creating a channel with an existing id does
            // not duplicate it, so this runs safely on every launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager =
                        getSystemService(NotificationManager.class)
                ;
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    Object value = getIntent().getExtras().get(key);
                }
            }

            try {
                // Start Firebase
                FirebaseStarter.start(getApplicationContext());
                // Firebase is started before subscribing to the topic. The completion listener
                // toasts either outcome, and any exception during this setup is swallowed so
                // activation still proceeds.
                FirebaseMessaging.getInstance().subscribeToTopic("weather")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }
                                StyleableToast.makeText(ActivationActivity.this, msg, Toast.LENGTH_LONG, R.style.myToast_Is_Successfull).show();
                            }
                        });
            } catch (Exception ignore) {
                ignore.toString();
            }
        }

        // Filled by the picker callback below.
        dateModel = new DateModel();
        dateHelper = new DateHelper();

        ir.hamsaa.persiandatepicker.b bd = new ir.hamsaa.persiandatepicker.b(ActivationActivity.this);
        bd.OooOOO("\u062a\u0623\u06cc\u06cc\u062f");
        bd.OooO0oO(20);
        bd.OooOOO0(20);
        bd.OooOO0o("\u0627\u0646\u0635\u0631\u0627\u0641");
        bd.OooOO0O(1300);
        bd.OooOO0(1390);
        bd.OooO0oo(1360, 1, 1);
        bd.OooO0o(getResources().getColor(R.color.black));
        bd.OooOOOo(2);
        bd.OooOOOO(true);
        bd.OooO(new DatePickListener() {
            @Override
            public void onDatePicked(PickedDate model) {
                // Builds two forms of the date. selectedDate pads month and day with a zero, so
                // year 1365, month 3, day 9 gives 1365/03/09. formattedDate is assembled from the
                // DateModel getters after the values are stored there and handed to dateHelper.
                // Focus then moves to the mobile number field with the keyboard shown.
                int year = model.getYear();
                int month = model.getMonth();
                int day = model.getDay();

                String mMonth = (month < 10) ? ("0" + month) : ("" + month);
                String mDay = (day < 10) ? ("0" + day) : ("" + day);
                selectedDate = year + "/" + mMonth + "/" + mDay;
                dateModel.setYear(year);
                dateModel.setMonth(toTwoDigits(month));
                dateModel.setDay(toTwoDigits(day));
                //Send initial date to helper object
                dateHelper.setDate(dateModel);
                formattedDate = dateModel.getYear() + "/" + dateModel.getMonth() + "/" + dateModel.getDay();
                focusAndShowKeyboard(ActivationActivity.this, txtmobileNo);
            }
        });
        //Check the activation state
        verifyActivationState();

        //fetchManualLink
        fetchManualLink();

        final AppCompatImageView hintIcon = findViewById(R.id.ivPlayHint);
        if (!HintPreferences.isHintEnabled(getApplicationContext())) {
            // The icon shows the muted image whenever hints are disabled in preferences.
            hintIcon.setImageResource(R.drawable.volume_off);
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Two seconds after creation, the hint icon is clicked programmatically and passed to
        // HashUtils.trackView. This happens only if the version label is still attached to a
        // window and hints are still enabled, so a closed or finishing screen is left alone.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lblVersion.isAttachedToWindow()
                        && HintPreferences.isHintEnabled(getApplicationContext())
                        ) {
                    hintIcon.performClick();
                    HashUtils.trackView(hintIcon);
                }
            }
        }, 2000);
    }

    /**
     * Per-instance state declared apart from the other fields: the date fields are written by the
     * picker listener, and activationXml by the two senders.
     */
    DateModel dateModel;
    String activationXml;
    DateHelper dateHelper;
    String selectedDate, formattedDate;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing on both onPause and onDestroy stops hint audio as soon as the screen leaves
        // the foreground.
        HintPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        HintPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the only one handled, and a grant leads to no further action here.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

    /**
     * Ensures the vendor permission prompt is offered only on the first onResume of this activity
     * instance.
     */
    boolean permissionChecked = false;
    String issuerName = "PKI";

    @Override
    public void onResume() {
        super.onResume();

        //Show miui permission dialog
        if (!permissionChecked) {
            //show permission management
            permissionChecked = true;
            requestMiuiPermission();
        }

        //ask about overlay permission if it is required.
        if (OverlayPermissionHelper.isOverlayRequired() && !OverlayPermissionHelper.hasOverlayPermission(this)) {
            if (!Settings.canDrawOverlays(ActivationActivity.this)) {
                if (overlayPermissionDialog == null || !overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog = new ConfirmDialog(ActivationActivity.this, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc", "\u0644\u0637\u0641\u0627\u064b \u0627\u062c\u0627\u0632\u0647 \u0627\u062c\u0631\u0627 \u062f\u0631 \u067e\u0633 \u0632\u0645\u06cc\u0646\u0647 \u0631\u0627 \u0628\u062f\u0647\u06cc\u062f.", "\u0627\u0646\u0635\u0631\u0627\u0641", "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
                    overlayPermissionDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashUtils.trackClick(v);
                            OverlayPermissionHelper.requestOverlayPermission(ActivationActivity.this);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashUtils.trackClick(v);
                            overlayPermissionDialog.dismiss();
                        }
                    });
                    overlayPermissionDialog.show();
                }
            } else {
                // After permission is granted in settings, resuming closes any stale prompt.
                if (overlayPermissionDialog != null) {
                    overlayPermissionDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error goes to the offending EditText as an inline error, and errors from other
        // views fall back to a toast; getCollatedErrorMessage joins all messages for that view.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                StyleableToast.makeText(ActivationActivity.this, message, Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
        }
    }

    @Override
    public void onValidationSucceeded() {

        //First normalize the digits of the mobile number and the national Id
        txtmobileNo.setText(HashUtils.toEnglishDigits(txtmobileNo.getText().toString()));
        // Writing the normalized text back means the request built later reads English digits from
        // both fields.
        txtNationalId.setText(HashUtils.toEnglishDigits(txtNationalId.getText().toString()));
        //validate national Id.
        if (!NationalIdValidator.isValid(txtNationalId.getText().toString())) {
            //show the error message
            txtNationalId.setError("\u0641\u06cc\u0644\u062f \u06a9\u062f \u0645\u0644\u06cc \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a!");
            // Each failed check sets an inline error and stops before any network work begins.
            return;
        }
        // Besides the 11-character rule, the number must begin with 09, for example 09123456789.
        if (!txtmobileNo.getText().toString().startsWith("09")) {
            //show the error message
            txtmobileNo.setError("\u0641\u06cc\u0644\u062f \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0646\u0627 \u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a!");
            return;
        }
        //gets the google token and sends the activation request
        startActivation();

    }

    /**
     * Acts only for one manufacturer name, compared in lower case with Locale.ROOT, and only on
     * API 23 or later. Its button opens that vendor's permission editor for this package.
     * Exceptions while building the dialog are dropped.
     */
    private void requestMiuiPermission() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equals(manufacturer.toLowerCase(Locale.ROOT))) {
                if (Build.VERSION.SDK_INT >= 23 && (miuiPermissionDialog == null || !miuiPermissionDialog.isShowing())) {
                    Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    localIntent.putExtra("extra_pkgname", getPackageName());

                    miuiPermissionDialog = new InfoDialog(ActivationActivity.this, "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u062c\u0627\u0632\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc", "\u0644\u0637\u0641\u0627\u064b \u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0630\u06cc\u0644 \u0631\u0627 \u0635\u0627\u062f\u0631 \u0646\u0645\u0627\u06cc\u06cc\u062f \u062a\u0627 \u0627\u0645\u06a9\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u06af\u0648\u0627\u0647\u06cc\u0646\u0627\u0645\u0647 \u062f\u06cc\u062c\u06cc\u062a\u0627\u0644 \u0628\u0631\u0631\u0648\u06cc \u06af\u0648\u0634\u06cc \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647 \u0634\u06cc\u0627\u0626\u0648\u0645\u06cc \u0641\u0639\u0627\u0644 \u0634\u0648\u062f:" + '\n' + ' ' + '\n' + "- Display pop-up windows while running in the background" + '\n' + "- Display popup window", "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
                    miuiPermissionDialog.getButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashUtils.trackClick(v);
                            startActivity(localIntent);
                            miuiPermissionDialog.dismiss();
                        }
                    });
                    miuiPermissionDialog.show();
                }
            }
        } catch (Exception ex) {

        }
    }

    //Check help link to download the pki manual
    public void fetchManualLink() {
        try {
            // A fixed help-link request carrying no user data; it is sent on every onCreate, and
            // requestHelpLink handles the whole response.
            final String registerXml = "<request>\n" +
                    "\t<application>8</application>\n" +
                    "\t<action>gethelplink</action>\n" +
                    "\t<customercode>0</customercode>\n" +
                    "\t<body>\n" +
                    "\t\t<id>5010</id>\n" +
                    "\t</body>\n" +
                    "</request>";
            //request the help link from the server
            requestHelpLink("https://activation.service.example/api/activation/xmlrequest", registerXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set after the first hint clip finishes; it is never reset, so the follow-up clip chains only
     * once per activity instance.
     */
    boolean hintPlayed = false;

    /**
     * Triggered when the user clicks on the hint icon to play or stop the hint.
     *
     * @param view the hint icon
     */
    public void playOrStopHint(View view) {
        // The view must be an AppCompatImageView, otherwise the cast throws ClassCastException.
        final AppCompatImageView btn = (AppCompatImageView) view;

        // Tapping while audio plays stops it, shows the muted icon and disables hints in
        // preferences. Tapping while silent plays m0.mpeg and shows the active icon.
        if (HintPlayer.getPlayer().isPlaying()) {
            HintPlayer.stop();
            btn.setImageResource(R.drawable.volume_off);
            HintPreferences.setHintEnabled(getApplicationContext(),false);
        } else {
            // Start playing m0
            HintPlayer.play(getApplicationContext(), "m0.mpeg", new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startPlayer(mp);
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After the first chain, later taps play m0 alone, because this flag stays
                    // true for the rest of the activity's life.
                    if (hintPlayed == true) return;
                    hintPlayed = true;
                    HintPlayer.stop();
                    HintPlayer.playWithPrepared(getApplicationContext(), "m1.mpeg", new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            startPlayer(mp);
                        }
                    });
                    // Hints are re-enabled in preferences only after m0 finishes the first time,
                    // when the chain to m1 begins.
                    HintPreferences.setHintEnabled(getApplicationContext(),true);
                }
            });
            btn.setImageResource(R.drawable.volume_high);
        }
    }

    public void validateForm(View view) {
        // Connectivity is checked before validation, so an offline user sees one message instead
        // of field errors.
        if (!isNetworkAvailable()) {
            StyleableToast.makeText(ActivationActivity.this, "\u0644\u0637\u0641\u0627 \u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062d\u0627\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.!", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            return;
        }

        // Results arrive through onValidationSucceeded, which leads to startActivation, or through
        // onValidationFailed.
        validator.validate();
    }
}
