package ir.co.quaberex.dastinemodule.rpc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import c.c.c.y.a;
import c.c.c.y.c_2;

import io.github.muddz.styleabletoast.StyleableToast;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.GeneralEnterPinActivity;
import ir.co.quaberex.dastinemodule.R;
import ir.co.quaberex.dastinemodule.event.PinTimedOut;
import ir.co.quaberex.dastinemodule.exception.CommandNotSpecifiedException;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

import l.b.d_2;

public class DastineRPC {
    public static final DastineGeneralHandler globalHandler = new DastineGeneralHandler();

    @c_2("Result")
    protected String Result = "0";

    @c_2("info")
    protected String info;

    @c_2("command")
    protected String command;

    @c_2("tab")
    protected int tab = -1;

    @c_2("certificate")
    protected String src;

    @a(serialize = false, deserialize = false)
    protected transient d_2 connection;

    @a(serialize = false, deserialize = false)
    protected transient ConnectionData connectionData;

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

    protected void copyDataFromRequest(DastineRPC rpc){
        if(rpc != null) {
            connection = rpc.connection;
            connectionData = rpc.connectionData;
        }
    }

    public static void askForPin(ConnectionData connectionData, String command){
        try {
            if(GeneralEnterPinActivity.runIfNeeded(connectionData, command)){
                long sleepTime = 250;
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
                if(connectionData.globalPin != null && connectionData.globalPin.length() == 0) {
                    org.greenrobot.eventbus.c_2.c().k(new PinTimedOut());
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

    public d_2 getConnection() {
        return connection;
    }

    public void setConnection(d_2 connection) {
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

    private final static class DastineGeneralHandler extends Handler{

        public DastineGeneralHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2){
                StyleableToast.h(App.app, "Card Removed", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            }else if(msg.what == 1){
                StyleableToast.h(App.app, "Reader Permitted", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            }else if(msg.what == 3){
                StyleableToast.h(App.app, "Reader Not Permitted", Toast.LENGTH_LONG, R.style.myToast_Is_Error).j();
            }
            super.handleMessage(msg);
        }
    }

}
