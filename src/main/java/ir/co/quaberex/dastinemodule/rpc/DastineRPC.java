/*
 * Base type for every command's request and response. Gson maps the command name, Result, info,
 * tab and certificate fields, while the WebSocket and ConnectionData stay transient and pass from
 * request to response through copyDataFromRequest. askForPin blocks the calling thread until a PIN
 * appears in the shared ConnectionData, and setResult(String) clears that PIN when the result
 * signals a PIN problem.
 */
package ir.co.quaberex.dastinemodule.rpc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.GeneralEnterPinActivity;
import ir.co.quaberex.dastinemodule.R;
import ir.co.quaberex.dastinemodule.event.PinTimedOut;
import ir.co.quaberex.dastinemodule.exception.CommandNotSpecifiedException;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

import org.java_websocket.WebSocket;

public class DastineRPC {
    public static final DastineGeneralHandler globalHandler = new DastineGeneralHandler();

    @SerializedName("Result")
    protected String Result = "0";

    @SerializedName("info")
    protected String info;

    @SerializedName("command")
    protected String command;

    @SerializedName("tab")
    protected int tab = -1;

    @SerializedName("certificate")
    protected String src;

    /**
     * Being transient keeps these fields out of Gson output; Expose is honoured only by a Gson
     * built with excludeFieldsWithoutExposeAnnotation.
     */
    @Expose(serialize = false, deserialize = false)
    protected transient WebSocket connection;

    @Expose(serialize = false, deserialize = false)
    protected transient ConnectionData connectionData;

    /**
     * Builds a reply that holds only the command name and a fixed error code, with no connection
     * data attached.
     */
    public static DastineRPC canceledByUser(String command){
        DastineRPC err = new DastineRPC();
        err.setCommand(command);
        err.setResult(DastineErrorCode.E_CANCLED_BY_USER.getValue());
        return err;
    }

    public static DastineRPC invalidSignature(String command){
        DastineRPC err = new DastineRPC();
        err.setCommand(command);
        err.setResult(DastineErrorCode.E_SETCONFIG_INVALID_SIGNATURE.getValue());
        return err;
    }

    public static DastineRPC pinTimeOut(String command){
        DastineRPC err = new DastineRPC();
        err.setCommand(command);
        err.setResult(DastineErrorCode.E_PIN_TIMEOUT.getValue());
        return err;
    }

    public static DastineRPC notSupported(String command){
        DastineRPC err = new DastineRPC();
        err.setCommand(command);
        err.setResult(DastineErrorCode.E_NOT_SUPPORTED.getValue());
        return err;
    }

    /**
     * Copying the transient fields lets a response built from a parsed request reach the same
     * socket and card session; a null request leaves both unset.
     */
    protected void copyDataFromRequest(DastineRPC rpc){
        if(rpc != null) {
            connection = rpc.connection;
            connectionData = rpc.connectionData;
        }
    }

    /**
     * Returns at once when runIfNeeded reports that no prompt was started. Otherwise globalPin
     * acts as a three-state signal: null means cancelled, empty means still waiting, and any other
     * text is the PIN.
     */
    public static void askForPin(ConnectionData connectionData, String command){
        try {
            if(GeneralEnterPinActivity.runIfNeeded(connectionData, command)){
                long sleepTime = 250;
                // A 20-second window gives 20000 ms, so the loop polls at most 80 times (i from 0
                // to 79).
                long workTime = connectionData.config.getPinWindowTimeout() * 1000L;
                long i = 0;
                // Poll for the PIN until it is entered, cancelled (null) or the window times out
                while (i * sleepTime < workTime){
                    Thread.sleep(sleepTime);
                    i++;
                    if(connectionData.globalPin == null)
                        throw new SkipResponseException();
                    if(connectionData.globalPin.length() > 0)
                        break;
                }
                // A PIN still empty after the window is a timeout: the running flag is reset, a
                // PinTimedOut event is posted, and CommandNotSpecifiedException is thrown.
                if(connectionData.globalPin != null && connectionData.globalPin.length() == 0) {
                    GeneralEnterPinActivity.isRunning = false;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PinTimedOut());
                    throw new CommandNotSpecifiedException();
                }
            }
        }catch (SkipResponseException e){
            throw e;
        }catch (CommandNotSpecifiedException e) {
            throw e;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public WebSocket getConnection() {
        return connection;
    }

    public void setConnection(WebSocket connection) {
        this.connection = connection;
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }

    public void setConnectionData(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getResult() {
        return Result;
    }

    /**
     * Clears the PIN when the result is the wrong-PIN code (as a number or a name) or a number
     * from 91 to 99. For example, "95" clears it, while "100" and non-numeric text do not, because
     * a failed parse leaves val at 0.
     */
    public void setResult(String result) {
        Result = result;
        int val = 0;
        try {
            val = Integer.parseInt(result);
        }catch (Exception e){}
        if(result!= null && (result.equals(DastineErrorCode.E_WRONG_PIN.getValue()+"") || result.equals(DastineErrorCode.E_WRONG_PIN.name()))){
            connectionData.globalPin = "";
        }
        if(result!= null && (val < 100 && val > 90)){
            connectionData.globalPin = "";
        }
    }

    /**
     * Unlike the String overload, this one never touches the cached PIN.
     */
    public void setResult(int result) {
        Result = result+"";
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Bound to the main looper, so a message sent from any thread with what 1, 2 or 3 shows its
     * toast on the UI thread; other codes show nothing.
     */
    private final static class DastineGeneralHandler extends Handler{

        public DastineGeneralHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2){
                StyleableToast.makeText(App.app, "Card Removed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }else if(msg.what == 1){
                StyleableToast.makeText(App.app, "Reader Permitted", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }else if(msg.what == 3){
                StyleableToast.makeText(App.app, "Reader Not Permitted", Toast.LENGTH_LONG, R.style.myToast_Is_Error).show();
            }
            super.handleMessage(msg);
        }
    }

}
