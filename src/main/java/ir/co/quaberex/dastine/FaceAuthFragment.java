/*
 * Runs the face-authentication step of a certificate-issuing wizard. When its view is created, it
 * restores the user data, certificate profile and tracking code, asks the server whether the
 * request is already approved, and wires up the audio hint. Pressing next asks an activation web
 * service for a JWT, re-signs its payload with an HMAC key, digests that token into a sign request
 * and sends it. A successful sign response launches the eKYC activity with the token, the
 * signature and the server address. The fields trackingCode, userData, orderId, authReq and
 * jwsToken carry state between these asynchronous callbacks.
 */
package ir.co.quaberex.dastine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.muddz.styleabletoast.StyleableToast;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import ir.co.quaberex.dastine.model.webservice.ActivationApi;
import ir.co.quaberex.dastine.model.webservice.RetrofitHelper;
import ir.co.quaberex.dastine.util.PrefrencesHelper;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

import net.obrevan.ekyc.firstStarterActivity;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import taldabex.RequestSingleton;

import prirobex.ApduUtil;
import prirobex.CertificateProfile;
import prirobex.UserData;

/**
 * State set in onCreateView and in the network callbacks lives in fields, because the Retrofit and
 * Volley listeners run later on the main thread and read what earlier steps stored.
 */
public class FaceAuthFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Button btnNext, btnPre;
    /**
     * Filled from the arguments or from preferences in onCreateView; getJwtTokenForEKYC reads its
     * national code, mobile number and card serial and needs it to be non-null.
     */
    UserData userData;
    private CertificateProfile certificateProfile;
    private ProgressDialog csprogress;
    ProgressDialog pDialog;
    private String mParam1;
    private String mParam2;
    Bundle bundle;
    private String trackingCode;
    private String callBackUrl = "";
    private String publicKey = "";
    /**
     * Prefix for the sign request: the URL-encoded XML is appended here, so the whole request
     * travels in the query string.
     */
    String signAuthReqUrl = "https://activation.service.example/api/activation/xmsrequest?requestdata=";
    /**
     * JSON body built by createAuthReqBody; the success handler of signAuthRequest signs it again.
     */
    String authReq = "";
    /**
     * Tracking code, a dash and an 11-digit random number, set by createAuthReqBody and sent as
     * orderid in the sign request XML.
     */
    private String orderId ;
    /**
     * HMAC-signed token built in getJwtTokenForEKYC; signAuthRequest URL-encodes it into the
     * tokenValue extra, so that path must run before the sign response arrives.
     */
    private String jwsToken;

    public FaceAuthFragment() {

    }

    /**
     * The bundle made here is non-null, so onCreateView takes the arguments branch; USER_DATA is
     * then absent and user data comes from the preference fallback.
     */
    public static FaceAuthFragment newInstance(String param1, String param2) {
        FaceAuthFragment fragment = new FaceAuthFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Builds the JSON auth body, which also sets authReq and orderId, and signs it as a compact
     * JWS with the consumer key's bytes. It then wraps the token into a sign request URL with
     * getRequestForSignString and posts it through signAuthRequest. The card serial first goes
     * through Util.changeNumberToEnglish.
     */
    private void authenticateFaceGadir(String userNationalCode, String userMobileNumber, String csn) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        authReq = createAuthReqBody(userNationalCode, userMobileNumber, Util.changeNumberToEnglish(csn));
        String consumerKey = "YOUR_HMAC_CONSUMER_KEY_PLACEHOLDER";
        SecretKeySpec secretKeySpec = new SecretKeySpec(consumerKey.getBytes(), "HmacSHA256");

        // The payload is the raw JSON string, not a claims map. signWith(Key) picks the HMAC
        // algorithm from the key and rejects keys shorter than 256 bits, so the consumer key must
        // be at least 32 bytes.
        String token = Jwts.builder().setPayload(authReq).setHeaderParam("typ", "JWT").signWith(secretKeySpec).compact();

        String req = getRequestForSignString(token);

        signAuthRequest(req);
    }

    /**
     * Builds the JSON by string concatenation, so every value is inserted verbatim between quotes.
     * It also assigns the orderId field as a side effect.
     */
    private String createAuthReqBody(String userNationalCode, String userMobileNumber, String csn) {

        long iat = System.currentTimeMillis();
        // localToUTC returns epoch seconds. For example, 1700000000123 ms becomes 1700000000.
        long exp = localToUTC(iat);
        // This local variable hides the callBackUrl field; its value is the intent URI from
        // generateIntentString.
        String callBackUrl = generateIntentString();
        long tempOrderId = generateRandomOrderId();
        // With a stored tracking code "T1" and a random value of 23456789012, orderId is
        // "T1-23456789012". With no stored code, Java string concatenation gives
        // "null-23456789012".
        orderId = restoreTrackingCode() + "-" + tempOrderId;

        String body = "{\n" +
                " \"callerCode\": \"CALLER_CODE_PLACEHOLDER\",\n" +
                " \"orderId\": \"" + orderId + "\",\n" +
                " \"nationalCode\": \"" + userNationalCode + "\",\n" +
                " \"mobileNumber\": \"" + userMobileNumber + "\",\n" +
                " \"callbackURL\": \" " + callBackUrl + "\",\n" +
                " \"callbackType\": 2,\n" +
                " \"cardSerialNo\": \"" + csn + "\",\n" +
                " \"iat\": " + Long.toString(exp) + ",\n" +
                " \"exp\": " + Long.toString(exp) + " \n" +
                "}";

        return body;
    }

    /**
     * Takes the text between the customercode tags of the stored license XML. substringBetween
     * returns null when nothing is stored or the tags are missing.
     */
    private String getCustomerCode() {
        SharedPreferences settings = getActivity().getSharedPreferences
                (UserDataFragment.LICESNE_TAG, 0);
        String licenseDataXmlStr = settings.getString(UserDataFragment.LICESNE_TAG, null);
        String data = StringUtils.substringBetween(licenseDataXmlStr, "<customercode>", "</customercode>");
        return data;
    }


    /**
     * Swaps the wizard container to a new UserDataFragment and passes on this fragment's arguments
     * only when there are any.
     */
    private void goToUserDataFragment(View v) {

        Bundle bun = getArguments();


        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        UserDataFragment userDataFragment = new UserDataFragment();

        if (bun != null) {
            userDataFragment.setArguments(bun);
        }


        ft.replace(R.id.issueCertPlaceholder, userDataFragment);
        ft.commit();
    }

    private void goNext() {
        goToIssueCertFragment();
    }

    /**
     * The issue-certificate fragment always gets a bundle, an empty one if this fragment has no
     * arguments. commit() schedules the replacement and does not run it at once.
     */
    private void goToIssueCertFragment() {
        Bundle bun = getArguments();

        if (bun == null) {
            bun = new Bundle();
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        IssueCertFragment issueCertFragment = new IssueCertFragment();
        issueCertFragment.setArguments(bun);


        ft.replace(R.id.issueCertPlaceholder, issueCertFragment);
        ft.commit();
    }

    /**
     * Navigates only when arguments exist; with null arguments it does nothing.
     */
    private void goToApprovalFragment() {

        Bundle bun = getArguments();

        if (bun != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ApprovalFragment approvalFragment = new ApprovalFragment();
            approvalFragment.setArguments(bun);

            ft.replace(R.id.issueCertPlaceholder, approvalFragment);
            ft.commit();
        }
    }

    /**
     * Disables the tapped view for 500 ms and then opens the wizard activity.
     */
    public void goToIssueCertificateActivity(View v) {
        preventTwoClick(v);
        Intent intent = new Intent(getActivity(), IssueCertificateWizardActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the single indeterminate dialog in pDialog; cancelDialogue and the approval callbacks
     * cancel this instance, so showDialogue must run first.
     */
    private void showDialogue(String message) {
        pDialog = ProgressDialog.show(requireContext(), "", message, true);
    }

    private void cancelDialogue() {
        pDialog.cancel();
    }


    /**
     * Posts the tracking code to the IsApproved endpoint while a loading dialog is shown. A
     * boolean ResultCode of true moves straight on to the issue-certificate fragment; any other
     * result leaves this screen in place.
     */
    private void isApprovedRequestOnStart() throws JSONException {
        String url;
        url = "https://api.service.example" + "/api/IsApproved";


        showDialogue(getResources().getString(R.string.loading_message));


        // The key is unquoted; org.json accepts unquoted keys when it parses this. A null
        // trackingCode turns into the string "null" inside the quotes.
        String body = "{\n" +
                "trackingCode : \"" + trackingCode + "\"\n" +
                "}";

        String log = "Is Approved req: " + body;

        Request<JSONObject> jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(body), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String log = "isApprovedRequest: " + response;

                // Success and error callbacks both cancel the dialog, so it closes whatever the
                // outcome.
                pDialog.cancel();

                try {
                    // getBoolean throws JSONException when ResultCode is missing or not a boolean
                    // or "true"/"false" string; the catch below then logs the error and stays on
                    // this screen.
                    if (response.getBoolean("ResultCode")) {
                        goNext();
                    } else {
                        log = "Response: " + response;
                    }
                } catch (JSONException e) {
                    log = "JSONException: " + e;
                    e.printStackTrace();
                } catch (Exception e) {
                    log = "exception: " + e;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.cancel();
            }
        }) {

            // Sent as a request header; Volley takes the body's content type from
            // getBodyContentType below.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json;charset=UTF-8");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        log = jsObjRequest.toString();
        // A 90000 ms timeout with one retry and a backoff of 1.0 allows two attempts. Volley grows
        // the timeout by timeout times multiplier, so the second attempt waits 180000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                1,
                1.0f));
        RequestSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Only delegates to getJwtTokenForEKYC; the checked exceptions declared here are caught by the
     * next button's click handler.
     */
    private void startAuthentication() throws UnsupportedEncodingException, NoSuchAlgorithmException,
            UnrecoverableEntryException, CertificateException, KeyStoreException, IOException,
            SignatureException, InvalidKeyException {
        getJwtTokenForEKYC();
    }

    /**
     * Sends a CreateKYCJWT XML request through Retrofit carrying the tracking code, the user's
     * details and the callback intent URI. From the reply it takes the JWT between the jwt tags,
     * Base64url-decodes its middle part and signs that payload again with the HMAC key into
     * jwsToken. It then sends the result through getRequestForSignString and signAuthRequest. The
     * values go into the XML unescaped.
     */
    private void getJwtTokenForEKYC() {

        ActivationApi activationApi = RetrofitHelper.INSTANCE.getInstance().create(ActivationApi.class);

        String callBackUrl = generateIntentString();

        String reqXml = "<request><application>8</application>\n" +
                "<action>CreateKYCJWT</action><customercode>CUSTOMER_CODE_PLACEHOLDER</customercode>\n"
                + "<body>\n"
                + "<trackingcode>" + trackingCode + "</trackingcode>\n"
                + "<nationalcode>" + userData.getNationalCode() + "</nationalcode>\n"
                + "<mobilenumber>" + userData.getMobileNo() + "</mobilenumber>\n"
                + "<callbackurl>" + callBackUrl + "</callbackurl>\n" +
                "<cardserialno>" + userData.getCardSerialNumber() + "</cardserialno>\n" +
                "</body>\n"
                + "</request>";

        String log = "Request: " + reqXml;

        Call<String> call = activationApi.activationRequest(reqXml);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {


                // A response that is not successful goes through neither branch and produces no
                // message.
                if (response != null && response.isSuccessful()) {

                    publicKey = StringUtils.substringBetween(response.body(), "<publickey>", "</publickey>");
                    String ekycUrl = StringUtils.substringBetween(response.body(), "<eKYCAPI>", "</eKYCAPI>");

                    String token = null;
                    try {
                        token = StringUtils.substringBetween(response.body(), "<jwt>", "</jwt>");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A compact JWT has exactly three dot-separated parts, for example
                    // "aaa.bbb.ccc". The regex "[.]" matches a literal dot, and a missing jwt tag
                    // gives zero parts, which leads to the error toast.
                    String[] chunks = token == null ? new String[0] : token.split("[.]");
                    if (chunks.length != 3) {
                        StyleableToast.makeText(getActivity(), "خطا در شروع فرایند احراز هویت", 1, R.style.myToast_Is_Error).show();
                        return;
                    }

                    try {
                        byte[] data = android.util.Base64.decode(chunks[1], android.util.Base64.URL_SAFE); // a JWT part is Base64url
                        String decoded = new String(data, StandardCharsets.UTF_8);

                        String consumerKey = "YOUR_HMAC_CONSUMER_KEY_PLACEHOLDER";
                        SecretKeySpec secretKeySpec = new SecretKeySpec(consumerKey.getBytes(), "HmacSHA256");

                        // Only the decoded payload is kept; the server's header and signature are
                        // dropped and replaced by a new HS256 signature.
                        jwsToken = Jwts.builder().setPayload(decoded).setHeaderParam("typ", "JWT").signWith(secretKeySpec).compact();


                        String req = getRequestForSignString(jwsToken);

                        signAuthRequest(req);


                    } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                        StyleableToast.makeText(getActivity(), "خطا در شروع فرایند احراز هویت", 1, R.style.myToast_Is_Error).show();
                        e.printStackTrace();
                        return;
                    }


                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();

                // Runs on network or conversion failure. requireContext throws if the fragment is
                // no longer attached.
                StyleableToast.makeText(requireContext(), "عملبات با خطا روبرو شد. لطفاً دوباره امتحان کنید", 1, R.style.myToast_Is_Error).show();

            }
        });
    }


    /**
     * Posts the request URL built by getRequestForSignString with no body, since all data is in
     * the query string. On success it launches the eKYC activity with the URL-encoded jwsToken,
     * the URL-encoded signed data and the eKYC URL. Any other outcome shows an error toast.
     */
    public void signAuthRequest(String reqString) {

        String url = reqString;

        String log = "Activation request:" + reqString;

        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The Java literal matches <code id=\"0\"> with backslashes before the
                            // quotes. The response must therefore contain that escaped form, as in
                            // XML embedded inside a JSON string, or res stays null and the error
                            // branch runs.
                            String res = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");

                            if (res != null && res.equals("success")) {
                                publicKey = StringUtils.substringBetween(response, "<publickey>", "</publickey>");
                                String kycUrl = StringUtils.substringBetween(response, "<ekycurl>", "</ekycurl>");
                                // Taken from the signeddata tags and passed on as tokenSignature.
                                String token = StringUtils.substringBetween(response, "<signeddata>", "</signeddata>");


                                String log = "Activation Response: " + response;
                                log = "Token: " + authReq;
                                log = "KYC URL: " + kycUrl;

                                SecretKey key = Keys.secretKeyFor(SignatureAlgorithm.HS256);
                                String consumerKey = "YOUR_HMAC_CONSUMER_KEY_PLACEHOLDER";
                                SecretKeySpec secretKeySpec = new SecretKeySpec(consumerKey.getBytes(), "HmacSHA256");

                                String jws = Jwts.builder().setPayload(authReq).setHeaderParam("typ", "JWT").signWith(secretKeySpec).compact();


                                log = "jws: " + jws;

                                String encodedJws = null;
                                try {
                                    encodedJws = URLEncoder.encode(jws, "UTF-8");

                                    log = "jws encode: " + encodedJws;


                                    Intent intent = new Intent(getContext(), firstStarterActivity.class);
                                    // URLEncoder.encode throws NullPointerException for a null
                                    // argument. A missing signeddata tag or an unset jwsToken
                                    // therefore ends in the outer catch and its error toast.
                                    intent.putExtra("tokenValue", URLEncoder.encode(jwsToken, "UTF-8"));
                                    intent.putExtra("tokenSignature", URLEncoder.encode(token, "UTF-8"));
                                    // The eKYC activity gets the server address as is, without
                                    // URL-encoding.
                                    intent.putExtra("serverAddress", kycUrl);

                                    startActivity(intent);

                                } catch (UnsupportedEncodingException e) {

                                    StyleableToast.makeText(getActivity(), "خطا در شروع فرایند احراز هویت", 1, R.style.myToast_Is_Error).show();
                                    e.printStackTrace();
                                    return;
                                }


                            } else {
                                StyleableToast.makeText(getActivity(), "خطا در شروع فرایند احراز هویت", 1, R.style.myToast_Is_Error).show();
                                return;
                            }
                        } catch (Exception e) {
                            StyleableToast.makeText(getActivity(), "خطا در شروع فرایند احراز هویت", 1, R.style.myToast_Is_Error).show();
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley network or HTTP errors show a toast with a message different from
                        // the parsing failures above.
                        StyleableToast.makeText(getActivity(), "خطا در فرایند بررسی مجوز", 1, R.style.myToast_Is_Error).show();
                        String log = "error: " + error.getMessage();
                    }
                }
        );

        RequestSingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }


    /**
     * Math.random() is in [0, 1), and the cast truncates, so results span 10000000000 to
     * 89999999999 and always have 11 digits. For example, 0.5 gives 0.5 × 80000000000 +
     * 10000000000 = 50000000000.
     */
    public long generateRandomOrderId() {
        // Generate random integers in range 10000000000 to 90000000000
        long range = 80000000000L;
        long fixed = 10000000000L;
        long random = (long) (Math.random() *
                range) + fixed;

        return random;
    }

    /**
     * Builds an Android intent URI whose action is this app's package name, with the DEFAULT and
     * BROWSABLE categories. In intent URI syntax the S. prefix marks a String extra; the token and
     * tokenSignature extras hold the literal text {token} and {tokenSignature}.
     */
    public String generateIntentString() {
        String intentUrl = "intent:" +
                "#Intent;" +
                "action=" + getActivity().getApplicationContext().getPackageName() + ";" +
                "category=android.intent.category.DEFAULT;" +
                "category=android.intent.category.BROWSABLE;" +
                "S.token={token};" +
                "S.tokenSignature={tokenSignature};" +
                "end";


        String log = "Callback url: " + intentUrl;

        return intentUrl;
    }


    /**
     * Encodes the token as UTF-16LE, digests it with ApduUtil.digest and Base64-encodes the
     * digest. It puts the result into a signdata XML request with orderId and key id 5001,
     * URL-encodes the whole XML and appends it to signAuthReqUrl.
     */
    public String getRequestForSignString(String token) throws UnsupportedEncodingException, NoSuchAlgorithmException {


        // UTF-16LE uses two bytes per ASCII character; "ab" becomes 61 00 62 00. The digest
        // therefore differs from one over the UTF-8 bytes.
        byte[] bToken = token.getBytes("UTF-16LE");
        final byte[] sha256_hash = ApduUtil.digest(bToken, 0, bToken.length);
        String dataForHash = token;
        String hashedData = ApduUtil.toBase64(sha256_hash);

        String log = "DataForHash: " + dataForHash;
        log = "hashedData: " + hashedData;

        String xml = "<request>\n" +
                "\t<application>8</application>\n" +
                "\t<action>signdata</action>\n" +
                "\t<customercode>CUSTOMER_CODE_PLACEHOLDER</customercode>\n" +
                "\t<body>\n" +
                "\t<data>" + hashedData + "</data>\n" +
                "\t<orderid>" + orderId + "</orderid>\n" +
                "\t<callercode>CALLER_CODE_PLACEHOLDER</callercode>\n" +
                "\t<keyid>5001</keyid>\n" +
                "\t</body>\n" +
                "</request>";


        // Form encoding turns spaces into '+', newlines into %0A and tabs into %09, so the XML can
        // sit in the query string.
        xml = URLEncoder.encode(xml, "UTF-8");

        String reqString = signAuthReqUrl + xml;

        return reqString;

    }


    /**
     * Formats the instant in UTC to whole seconds and parses it back in the same zone. The round
     * trip drops only the milliseconds, and dividing by 1000 gives epoch seconds whatever the
     * device time zone is. For example, 1700000000999 becomes 1700000000. If anything throws, the
     * input is returned unchanged, still in milliseconds.
     */
    public static long localToUTC(long epochTime) {
        Date localDate = null;
        long longVal = 0;
        try {
            // local (system)
            localDate = new Date(epochTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // utc
            String utcString = sdf.format(localDate);
            Date utcDate = sdf.parse(utcString);
            longVal = utcDate.getTime() / 1000;

        } catch (Exception e) {
            e.printStackTrace();
            longVal = epochTime;
        }
        return longVal;
    }

    /**
     * Reads a Base64 string from preferences and Java-deserializes it into UserData. A missing
     * entry, bad Base64 or a class mismatch is caught and returns null, so the declared exceptions
     * never reach the caller.
     */
    private UserData restoreUserData() throws IOException, ClassNotFoundException {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(UserDataFragment.USER_DATA, 0);
            SharedPreferences.Editor editor = settings.edit();

            String userDataStr = settings.getString(UserDataFragment.USER_DATA, null);
            byte[] objectBytes = ApduUtil.fromBase64(userDataStr);

            ByteArrayInputStream bis = new ByteArrayInputStream(objectBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);

            return (UserData) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same pattern as restoreUserData for the certificate profile; any failure returns null.
     */
    private CertificateProfile restoreCertProfile() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences(CaFragment.CERTIFICATE_PROFILE_TAG, 0);
            SharedPreferences.Editor editor = settings.edit();


            String certProfileXmlStr = settings.getString(CaFragment.CERTIFICATE_PROFILE_TAG, null);
            byte[] objectBytes = ApduUtil.fromBase64(certProfileXmlStr);

            ByteArrayInputStream bis = new ByteArrayInputStream(objectBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);

            return (CertificateProfile) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no tracking code has been stored; createAuthReqBody concatenates that
     * result into orderId.
     */
    private String restoreTrackingCode() {
        SharedPreferences settings = getActivity().getSharedPreferences
                (ConfirmationFragment.TRACKING_CODE, 0);
        return settings.getString((ConfirmationFragment.TRACKING_CODE), null);

    }

    /**
     * Disables the view at once and re-enables it after 500 ms through the view's message queue,
     * which stops repeated taps from starting duplicate requests.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Inflates the layout and loads state from the arguments, falling back to preferences for user
     * data and the tracking code. It binds the two buttons, starts the approval check, and sets up
     * the hint button and its delayed auto-play.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_face_auth, container, false);

        // init replaces the process-wide ViewPump configuration each time this view is created,
        // setting the default font and the attribute that selects a font per view.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/desired_font.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        btnNext = v.findViewById(R.id.btn_FaceAuthNext);

        // This local variable hides the bundle field. Only the serialized values under USER_DATA,
        // CERTIFICATE_PROFILE and TRACKING_CODE are read from it.
        Bundle bundle = getArguments();

        if (bundle != null) {
            userData = (UserData) bundle.getSerializable("USER_DATA");
            certificateProfile = (CertificateProfile) bundle.getSerializable("CERTIFICATE_PROFILE");
            trackingCode = (String) bundle.getSerializable("TRACKING_CODE");
        } else {
            certificateProfile = restoreCertProfile();
            try {
                userData = restoreUserData();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            trackingCode = SharedPrefrencesFunctions.restoreTrackingCode(getActivity());
        }

        // Runs in both branches above, so user data missing from the arguments or from the first
        // restore is read once more through SharedPrefrencesFunctions.
        if (userData == null) {
            try {
                userData = SharedPrefrencesFunctions.restoreUserData(requireContext());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // An empty or missing tracking code is looked up again in preferences before the approval
        // request sends it.
        if (trackingCode == null || trackingCode.equals("")) {
            trackingCode = SharedPrefrencesFunctions.restoreTrackingCode(requireContext());
        }

        // Stops any hint audio before the authentication requests start, so the next screen does
        // not open with the hint still playing.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bnView) {
                preventTwoClick(bnView);
                View player = v.findViewById(R.id.ivPlayHint);
                stopPlayer(player);
                try {
                    startAuthentication();
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnrecoverableEntryException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SignatureException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        });

        btnPre = v.findViewById(R.id.btn_FaceAuthPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          preventTwoClick(view);
                                          goToIssueCertificateActivity(view);
                                      }
                                  }
        );

        // The approval check runs on every view creation, and when the request is already approved
        // it replaces this fragment right away.
        try {
            isApprovedRequestOnStart();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The hint button lives in the activity layout, not in this fragment's view, so it is
        // found through requireActivity().
        AppCompatImageView hintImage = requireActivity().findViewById(R.id.ivPlayHint);
        if (!PrefrencesHelper.getAutoPlay(requireContext())) {
            hintImage.setImageResource(R.drawable.volume_off);
        }

        requireActivity().findViewById(R.id.ivPlayHint).setOnClickListener(this::playOrStopHint);

        // After one second, if the view is still attached and auto-play is on, the simulated tap
        // makes playOrStopHint start the hint.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v.isAttachedToWindow() && PrefrencesHelper.getAutoPlay(requireContext())) {
                    requireActivity().findViewById(R.id.ivPlayHint).performClick();
                }
            }
        }, 1000);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player on destroy as well as on pause, so no audio keeps playing
        // after the screen goes away.
        AudioPlayer.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayer.releasePlayer();
    }

    /**
     * Stops playback only when the shared player is playing; the hint icon and the auto-play
     * setting stay as they are.
     */
    public void stopPlayer(View view) {
        AppCompatImageView hintImage = ((AppCompatImageView) view);
        if (AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.stopLocally();
        }
    }

    /**
     * Toggles the hint. Starting prepares the m46.mpeg asset and plays it once preparation
     * finishes, then shows the volume-on icon. Stopping shows the volume-off icon. Each toggle
     * saves auto-play, so the user's last choice decides whether the delayed auto-play fires next
     * time.
     */
    public void playOrStopHint(View view) {
        AppCompatImageView hintImage = ((AppCompatImageView) view);
        if (!AudioPlayer.getMediaPlayerInstance().isPlaying()) {
            AudioPlayer.setSourceAndPreparePlayer(requireContext(), "m46.mpeg", player -> {
                AudioPlayer.getMediaPlayerInstance().start();
            });
            hintImage.setImageResource(R.drawable.volume_high);
            PrefrencesHelper.setAutoPlay(requireContext(), true);

        } else {
            AudioPlayer.stopLocally();
            hintImage.setImageResource(R.drawable.volume_off);
            PrefrencesHelper.setAutoPlay(requireContext(), false);
        }
    }
}
