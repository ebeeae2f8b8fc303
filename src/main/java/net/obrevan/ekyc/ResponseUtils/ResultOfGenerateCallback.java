/*
 * Carries a token value and signature, a validity flag, and a numeric result code with message,
 * filled by setters after the no-arg constructor or all at once by the five-argument constructor.
 */
package net.obrevan.ekyc.ResponseUtils;

public class ResultOfGenerateCallback {
    String TokenValue;
    String TokenSignature;
    /**
     * Boxed, so it stays null until set, while ResultCode starts at 0.
     */
    Boolean IsValid;
    int ResultCode;
    String ResultMessage;

    public ResultOfGenerateCallback() {
    }

    public int getResultCode() {
        return ResultCode;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public String getTokenSignature() {
        return TokenSignature;
    }

    public String getTokenValue() {
        return TokenValue;
    }

    /**
     * May return null when IsValid was never set; unboxing it to boolean would then throw.
     */
    public Boolean getValid() {
        return IsValid;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        ResultMessage = resultMessage;
    }

    public void setTokenSignature(String tokenSignature) {
        TokenSignature = tokenSignature;
    }

    public void setTokenValue(String tokenValue) {
        TokenValue = tokenValue;
    }

    public void setValid(Boolean valid) {
        IsValid = valid;
    }


    public ResultOfGenerateCallback(String tokenValue, String tokenSignature, Boolean isValid, int resultCode, String resultMessage) {
        TokenValue = tokenValue;
        TokenSignature = tokenSignature;
        IsValid = isValid;
        ResultCode = resultCode;
        ResultMessage = resultMessage;
    }
}
