package net.obrevan.ekyc.ResponseUtils;

/**
 * The liveness server's answer. Result and Exception are untyped: Gson gives JSON objects as
 * LinkedTreeMap, arrays as ArrayList and strings as String.
 */
public class Result {
    int RespnseCode;
    String RespnseMessage;
    Object Result;
    Object Exception;

    public int getRespnseCode() {
        return RespnseCode;
    }

    public String getRespnseMessage() {
        return RespnseMessage;
    }

    public Object getResult() {
        return Result;
    }

    public Object getException() {
        return Exception;
    }
}
