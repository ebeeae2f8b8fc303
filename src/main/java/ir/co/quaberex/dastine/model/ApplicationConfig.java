/*
 * Holds fixed settings as public static final strings that the rest of the app reads without
 * making an instance: service endpoints, request action names, numeric codes kept as text, and
 * identifiers.
 */
package ir.co.quaberex.dastine.model;

public class ApplicationConfig {

    /**
     * ACTIVATION_STATUS and needToActivation both hold "0" but are separate constants, so changing
     * one leaves the other as it is.
     */
    public static final String ACTIVATION_STATUS = "0";
    public static final String needToActivation = "0";
    /**
     * Full activation request path on the same host that activationEndPoint holds.
     */
    public static final String ACTIVATION_URL = "https://activation.service.example/api/activation/xmlrequest";

    public static final String CUSTOMER_CODE = "YOUR_CUSTOMER_CODE";

    public static final String ACTION_ACTIVATION = "activation";

    public static final String ACTION_OTP_CONFIRM = "activationotpconfirm";
    public static final String ACTION_GET_HELP_LINK = "gethelplink";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String activationEndPoint = "https://activation.service.example";


    public static final String FUNCTION_CODE = "4106";
    public static final String GET_HELP_LINK_ID = "5010";
    public static final String BIO_CALLER_CODE = "YOUR_BIO_CALLER_CODE";

    public static final String ACTION_GET_DOCTOR_INFO = "getdoctorinfo";

    public static final String apiEndPoint = "https://api.service.example";

    /**
     * Ends with "currentVersion=", so callers append the running version string to complete the
     * query.
     */
    public static final String UPDATE_URL = "https://update.service.example/api/Updater/GetLastVersion?applicationtag=app/mKeyOne3&currentVersion=";

    public static final String PAYMENT_PROFILE_NAME = "Pendar";
}
