/*
 * Client for an XML-over-HTTP payment and activation service. Each public call builds an XML
 * request string, posts it as the form field requestdata through the shared Volley queue, and
 * reports the outcome to the caller's Handler as a Message whose what code names the step and
 * result. The card flow runs in order: requestForOtp stores the returned session, and
 * requestForPayment then sends it, so payment must follow a successful OTP reply on the same
 * instance. Two validation calls check a payment by id or by tracking code. Response fields are
 * read with StringUtils.substringBetween, and paymentId is shared state that several responses
 * overwrite.
 */
package ir.co.quaberex.dastine;

import com.android.volley.Response;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import taldabex.RequestSingleton;

public class Payment {
    private String trackingCode;
    private String signature;
    /**
     * Session token taken from a successful OTP response and copied unescaped into the payment
     * request; null until that response arrives.
     */
    private String sessionOtp;
    private String apiKey;
    /**
     * Loaded from the PAYMENT_CODE preference at construction, then overwritten by each payment or
     * validation response, becoming null if the response lacks the tag.
     */
    private String paymentId;
    /**
     * Result text of the last payment response, exposed through getPaymentResult.
     */
    private String paymentResult;
    private String mobileNum;
    /**
     * Text between the license tags of the saved APP_LICENSE preference; null when either tag is
     * absent.
     */
    private String license;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private Context context;
    /**
     * Receives every outcome. The what codes used are 1 and 2 for OTP, 3 and 4 for payment, and 5
     * to 8 for the two validations.
     */
    private Handler paymentHandler;
    public Payment(String apiKey, Context context, Handler paymentHandler){
        this.apiKey = apiKey;
        this.context = context;
        this.paymentHandler = paymentHandler;
        // With no saved license the empty string is passed to StringUtils.substringBetween.
        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_LICENSE", Context.MODE_PRIVATE);
        String currentLicense = sharedPreferences.getString("APP_LICENSE", "");
        // For example, a saved value "x<license>ABC</license>y" yields "ABC".
        this.license = StringUtils.substringBetween(currentLicense, "<license>", "</license>");
        // Restores the last saved payment id so getPaymentId has a value before any response
        // arrives.
        paymentId = readPaymentCode();
    }

    /**
     * Replaces the five predefined XML entities so user input cannot open or close elements. For
     * example, "a<b&c" becomes "a&lt;b&amp;c". Null returns null, and concatenation then writes
     * the text "null" into the element.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Builds the OTP request. The signed string joins the customer code, a dash and the stored
     * license-used value, then pan, cvv2, expDate and amount with no separators, all as raw
     * unescaped input. For example, "C1", "L", "6037", "123", "0412" and "1000" give
     * "C1-L603712304121000". The UTF-16LE bytes of that string go to signWithAppKey.
     */
    private String generateOtpRequest(String pan, String cvv2, String expDate, String amount, String mobileNo, String nationalCode,
                                      String productName) {
        Util util = new Util();

        String signature = SharedPrefrencesFunctions.getCustomerCode(context)+"-"
                + SharedPrefrencesFunctions.restoreLicenseUsed(context)+pan+cvv2+expDate+amount;
        String messageForSign = "Message For Sign: " + signature;

        signature = util.signWithAppKey(signature.getBytes(StandardCharsets.UTF_16LE));
        // License, signature and the stored tracking code are inserted without escapeXml, while
        // every caller-supplied field is escaped.
        String requestData = "<request>\n" +
                "  <application>8</application>\n" +
                "  <action>maskanpaymentotp</action>\n" +
                "  <customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "  <body>\n" +
                "    <license>" + license + "</license>\n" +
                "    <sign>" + signature + "</sign>\n" +
                "    <mobileno>" + escapeXml(mobileNo) +"</mobileno>\n" +
                "    <pan>" + escapeXml(pan) +"</pan>\n" +
                "    <amount>" + escapeXml(amount) +"</amount>\n" +
                "    <cvv2>" + escapeXml(cvv2) +"</cvv2>\n" +
                "    <expdate>" + escapeXml(expDate)+"</expdate>\n" +
                "    <trackingcode>" +SharedPrefrencesFunctions.restoreTrackingCode(context)+"</trackingcode>\n" +
                "    <nationalcode>"+escapeXml(nationalCode)+"</nationalcode>\n" +
                "    <functioncode>4106</functioncode>\n" +
                "    <productname>"+escapeXml(productName)+"</productname>\n" +
                "    <profilename>Pendar</profilename>\n" +
                "  </body>\n" +
                "</request>";
        return requestData;
    }

    /**
     * Builds the final payment request. It signs the same field sequence as the OTP request, so
     * for identical pan, cvv2, expDate and amount both signatures cover the same text. Unlike the
     * OTP request, it also carries the pin, the session from the OTP reply and the caller's
     * tracking code.
     */
    private String generateRequestForPayment(String mobileNo, String pan,
                                      String amount, String pin,
                                      String expDate, String cvv2,
                                             String trackingCode, String nationalCode,
                                             String productName) {
        Util util = new Util();

        String messageForSign = SharedPrefrencesFunctions.getCustomerCode(context)+"-"
                + SharedPrefrencesFunctions.restoreLicenseUsed(context)+pan+cvv2+expDate+amount;
        String stringBuilder = "MessageForSign: " + messageForSign;

        messageForSign = util.signWithAppKey(messageForSign.getBytes(StandardCharsets.UTF_16LE));
        String requestData =
                "<request>\n" +
                "  <application>8</application>\n" +
                "  <action>maskanpayment</action>\n" +
                "  <customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "  <body>\n" +
                "    <license>" + license + "</license>\n" +
                "    <sign>" + messageForSign + "</sign>\n" +
                "    <mobileno>" + escapeXml(mobileNo) +"</mobileno>\n" +
                "    <pan>" + escapeXml(pan) +"</pan>\n" +
                "    <amount>" + escapeXml(amount) +"</amount>\n" +
                "    <pin>" + escapeXml(pin) +"</pin>\n" +
                "    <expdate>" + escapeXml(expDate)+"</expdate>\n" +
                "    <cvv2>" + escapeXml(cvv2)+"</cvv2>\n" +
                "    <session>" + sessionOtp+"</session>\n" +
                "    <trackingcode>"+escapeXml(trackingCode)+"</trackingcode>\n" +
                "    <nationalcode>"+escapeXml(nationalCode)+"</nationalcode>\n" +
                "    <productname>"+escapeXml(productName)+"</productname>\n" +
                "    <functioncode>4106</functioncode>\n" +
                "    <profilename>Pendar</profilename>\n" +
                "  </body>\n" +
                "</request>";
        return requestData;
    }

    /**
     * Request to check a payment by its id and price; unlike the card requests, it has no
     * application element and no signature.
     */
    private String generatePaymentValidationRequest(String paymentId, String amount) {
        String requestData = "<request>\n" +
                "<action>paymentvalidate</action>\n" +
                "<customercode>YOUR_CUSTOMER_CODE</customercode>\n" +
                "<body>\n" +
                "<PaymentId>" + escapeXml(paymentId) + "</PaymentId>\n" +
                "<Price>" +escapeXml(amount) +"</Price>\n" +
                "</body></request>";

        return  requestData;
    }

    /**
     * Same shape as the id check, but the tracking code goes in a TractionCode element.
     */
    private String generatePaymentValidationByTrackingCodeRequest(String trackingCode, String amount) {
        String requestData = "<request>" +
                "<action>paymentvalidatebytrackingcode</action>" +
                "<customercode>YOUR_CUSTOMER_CODE</customercode>" +
                "<body><TractionCode>" + escapeXml(trackingCode) + "</TractionCode>" +
                "<Price>" +escapeXml(amount) +"</Price>" +
                "</body></request>";

        return  requestData;
    }

    /**
     * Posts a validation-by-id request; method 1 is Volley's POST, and the default retry policy
     * applies. A Validity of exactly Valid sends what 8 with the payment id and saves the id. Any
     * other value, including a missing tag, sends what 7 carrying that value, which may be null. A
     * network or HTTP error sends what 5 with an empty string.
     */
    private void connectPaymentValidation(String url, final String requestData) {
        String messageLog = "Validation Request: " + requestData;
        StringRequest
                stringRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String messageLog = "Validation Response: " + response;
                        String validity = StringUtils.substringBetween(response, "<Validity>", "</Validity>");
                        // paymentId is overwritten before the Validity check, so even an invalid
                        // reply replaces it, with null if the tag is missing.
                        paymentId = StringUtils.substringBetween(response, "<PaymentId>", "</PaymentId>");
                        Message msg = paymentHandler.obtainMessage();
                        // The literal is compared first, so a null validity simply fails the check
                        // and takes the what 7 branch.
                        if ("Valid".equals(validity)) {
                            /*You have a valid transaction*/
                            msg.what = 8;
                            msg.obj = paymentId;
                            SharedPrefrencesFunctions.savePaymentId(paymentId, context);
                            messageLog = "Payment PaymentId: " + SharedPrefrencesFunctions.restorePaymentCode(context);
                            paymentHandler.sendMessage(msg);
                        } else {
                            msg.what = 7;
                            msg.obj = validity;
                            paymentHandler.sendMessage(msg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = paymentHandler.obtainMessage();
                        msg.what = 5;
                        msg.obj = "";
                        paymentHandler.sendMessage(msg);
                        String errorLog = "error: " + error.getMessage();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Validation by tracking code. A valid reply sends what 6 with the payment id. Otherwise what
     * 5 carries the payment type and gateway URL joined by a dash: type T and URL U give "T-U",
     * and missing tags give "null-null". An error also sends what 5, but with an empty string,
     * which is how a handler tells the two apart.
     */
    private void connectValidatePaymentByTrackingCodeService(String url, final String requestData) {
        String messageLog = "Validation Request: " + requestData;
        StringRequest
                stringRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String messageLog = "Validation Response: " + response;
                        String validity = StringUtils.substringBetween(response, "<Validity>", "</Validity>");
                        paymentId = StringUtils.substringBetween(response, "<PaymentId>", "</PaymentId>");
                        String paymentType = StringUtils.substringBetween(response, "<PaymentType>", "</PaymentType>");
                        String ipgUrl = StringUtils.substringBetween(response, "<ipgurl>", "</ipgurl>");
                        Message msg = paymentHandler.obtainMessage();
                        if ("Valid".equals(validity)) {
                            /*You have a valid transaction*/
                            msg.what = 6;
                            msg.obj = paymentId;
                            SharedPrefrencesFunctions.savePaymentId(paymentId, context);
                            messageLog = "Payment PaymentId: " + SharedPrefrencesFunctions.restorePaymentCode(context);
                            paymentHandler.sendMessage(msg);
                        } else {
                            msg.what = 5;
                            msg.obj = (paymentType+"-"+ipgUrl);
                            paymentHandler.sendMessage(msg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = paymentHandler.obtainMessage();
                        msg.what = 5;
                        msg.obj = "";
                        paymentHandler.sendMessage(msg);
                        String errorLog = "error: " + error.getMessage();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the payment request. paymentid and result are stored before the code check, so
     * getPaymentId and getPaymentResult reflect the last reply whether it succeeded or not.
     * Success sends what 3 and saves the id; anything else sends what 4.
     */
    private void connectPaymentService(String url, final String requestData) {
        String messageLog = "Payment Request: " + requestData;
        Request<String>
                stringRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String messageLog = "Payment Response: " + response;
                        paymentId = StringUtils.substringBetween(response, "<paymentid>", "</paymentid>");
                        paymentResult = StringUtils.substringBetween(response, "<result>", "</result>");
                        // The Java literal holds backslash-quote pairs, so it matches response
                        // text containing <code id=\"0\"> with the backslashes literally present.
                        String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                        if (code != null && code.equals("success")) {
                            paymentHandler.sendEmptyMessage(3);
                            SharedPrefrencesFunctions.savePaymentId(paymentId, context);
                        } else {
                            // Takes the text of the first code element. For <code
                            // id=\"7\">Declined</code>, the inner call yields \"7\">Declined;
                            // appending </code> and taking what lies between the first > and
                            // </code> leaves Declined. With no code element, the inner call gives
                            // null, the concatenation gives "null</code>", and the result is null.
                            String codeName = StringUtils.substringBetween(StringUtils.substringBetween(response, "<code id=","</code>") + "</code>", ">", "</code>");
                            Message msg = paymentHandler.obtainMessage();
                            msg.what = 4;
                            msg.obj = codeName;
                            paymentHandler.sendMessage(msg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = paymentHandler.obtainMessage();
                        msg.what = 4;
                        msg.obj = "";
                        paymentHandler.sendMessage(msg);
                        String errorLog = "error: " + error.getMessage();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        // The arguments are a 90-second timeout, zero retries and a backoff multiplier of 1, so
        // the payment is posted once. A slow reply ends in a what 4 error rather than a resend.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy
                (90000, 0,
                        1);
        stringRequest.setRetryPolicy(retryPolicy);
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the OTP request. On success, the tracking code and session are stored for the next
     * step and what 1 is sent. Any other code sends what 2 with the code text, and an error sends
     * what 2 with an empty string.
     */
    private void connectOtpService(String url, final String requestData) {
        Request<String>
                stringRequest = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String messageLog = "OTP Response from server: " + response;
                        String code = StringUtils.substringBetween(response, "<code id=\\\"0\\\">", "</code>");
                        if (code != null && code.equals("success")) {
                            trackingCode = StringUtils.substringBetween(response, "<trackingcode>", "</trackingcode>");
                            sessionOtp = StringUtils.substringBetween(response, "<session>", "</session>");
                            paymentHandler.sendEmptyMessage(1);
                        } else {
                            String codeName = StringUtils.substringBetween(StringUtils.substringBetween(response, "<code id=","</code>") + "</code>", ">", "</code>");
                            Message msg = paymentHandler.obtainMessage();
                            msg.what = 2;
                            msg.obj = codeName;
                            paymentHandler.sendMessage(msg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Message msg = paymentHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = "";
                        paymentHandler.sendMessage(msg);
                        String errorLog = "error: " + error.getMessage();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("requestdata", requestData);
                return params;
            }
        };
        // Unlike the payment post, one retry is allowed. After a 90-second timeout the OTP request
        // can go out a second time, and the multiplier of 1 doubles the timeout to 180 seconds.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy
                (90000, 1,
                        1);
        stringRequest.setRetryPolicy(retryPolicy);
        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Writes to the same PAYMENT_CODE store that readPaymentCode and the constructor read; commit
     * returns only once the write has finished.
     */
    public void savePaymentId(String paymentId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PAYMENT_CODE", Context.MODE_PRIVATE).edit();
        editor.putString("PAYMENT_CODE", paymentId);
        editor.commit();
    }

    /**
     * Returns null when nothing has been saved under PAYMENT_CODE.
     */
    public String readPaymentCode(){
        return context.getSharedPreferences("PAYMENT_CODE", Context.MODE_PRIVATE).getString("PAYMENT_CODE", null);
    }

    /**
     * Null until a payment reply arrives, or when that reply has no result tag.
     */
    public String getPaymentResult(){
        return paymentResult;
    }

    public String getPaymentId() {
        return paymentId;
    }
    /**
     * First step of the card flow. The reply reaches paymentHandler as what 1 or 2, and only after
     * what 1 is sessionOtp ready for requestForPayment.
     */
    public void requestForOtp(String pan, String cvv2, String expDate, String amount, String mobileNo, String nationalCode, String productName){
        String requestData = generateOtpRequest(pan, cvv2, expDate, amount, mobileNo, nationalCode, productName);
        String messageLog = "OTP Request: " + requestData;
        connectOtpService("https://activation.service.example/api/activation/xmlrequest", requestData);
    }

    /**
     * Parameter order here differs from generateRequestForPayment, and the call below maps the
     * arguments by name, so callers pass amount second and cvv2 third.
     */
    public void requestForPayment(String pan, String amount,
                                        String cvv2, String pin,
                                        String expDate, String mobileNo,
                                  String trackingCode, String nationalCode,
                                  String productName){
        String requestData = generateRequestForPayment(mobileNo, pan, amount, pin, expDate, cvv2, trackingCode, nationalCode, productName);
        connectPaymentService("https://activation.service.example/api/activation/xmlrequest", requestData);
    }

    /**
     * The outcome arrives as what 8, 7 or 5.
     */
    public void validatePaymentId(String paymentId, String price) {
        String requestData = generatePaymentValidationRequest(paymentId, price);
        connectPaymentValidation("https://activation.service.example/api/activation/xmlrequest", requestData);
    }

    /**
     * The outcome arrives as what 6 or 5.
     */
    public void validatePaymentIdByTrackingCode(String trackingCode, String price) {
        String requestData = generatePaymentValidationByTrackingCodeRequest(trackingCode, price);
        connectValidatePaymentByTrackingCodeService("https://activation.service.example/api/activation/xmlrequest", requestData);
    }
}
