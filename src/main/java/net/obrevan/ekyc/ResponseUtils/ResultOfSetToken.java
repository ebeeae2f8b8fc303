/*
 * Carries the fields of the accepted token. Its numeric fields are Double, and only the caller
 * code and the callback URL have getters.
 */
package net.obrevan.ekyc.ResponseUtils;

/** The token the server accepted with SetToken. */
public class ResultOfSetToken {
    String CallerCode;
    String OrderID;
    Double Status;
    String CallbackURL;
    Double CallbackType;
    String RequestDateTime;
    String ExpirationDateTime;

    /**
     * Copies all seven values as given, nulls included.
     */
    public ResultOfSetToken(String callerCode, String orderID, Double status, String callbackURL, Double callbackType, String requestDateTime, String expirationDateTime) {
        CallerCode = callerCode;
        OrderID = orderID;
        Status = status;
        CallbackURL = callbackURL;
        CallbackType = callbackType;
        RequestDateTime = requestDateTime;
        ExpirationDateTime = expirationDateTime;
    }

    public String getCallerCode() {
        return CallerCode;
    }

    public String getCallbackURL() {
        return CallbackURL;
    }
}
