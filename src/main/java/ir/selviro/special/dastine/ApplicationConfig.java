/*
 * Holds compile-time constants: service URLs, a function code, action names, and identifiers such
 * as the customer code and app ID.
 */
package ir.selviro.special.dastine;

public class ApplicationConfig {

    public static final String apiEndPoint = "https://api.vendor-services.example";
    public static final String ACTIVATION_URL = "https://activation.vendor-services.example/api/activation/xmlrequest";
    /**
     * Ends with "currentVersion=", so a caller must append the version value to form a complete
     * query.
     */
    public static final String UPDATE_URL = "https://update.vendor-services.example/api/Updater/GetLastVersion?applicationtag=vendor/SignApp3&currentVersion=";
    public static final String BIO_CALLER_CODE = "YOUR_BIO_CALLER_CODE";
    public static final String PAYMENT_PROFILE_NAME = "Pendar";

    public static final String FUNCTION_CODE = "4106";
    /**
     * Shown on the about screen as the prefix of the displayed code, followed by a hyphen and the
     * license value.
     */
    public static final String CUSTOMER_CODE = "YOUR_CUSTOMER_CODE";
    public static final String ACTIVATION_STATUS = "0";
    public static final String needToActivation = "3";

    public static final String ACTION_ACTIVATION = "activation";
    public static final String ACTION_OTP_CONFIRM = "activationotpconfirm";
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String ACTION_GET_HELP_LINK = "gethelplink";
    public static final String GET_HELP_LINK_ID = "5010";

    public static final String ACTION_GET_DOCTOR_INFO = "getdoctorinfo";

}
