/*
 * Answers CmsSign in the same order as CmsDecrypt. askForPin runs first, then the connection's
 * crypto object signs the data with the attach flag, the PIN and the hash argument, and its return
 * value becomes Result. A timeout gives E_RESPONSE_TIMEOUT, and any signing exception gives
 * E_CMSSIGN_SIGN_ERROR.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.CommandNotSpecifiedException;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;

import prirobex.ErrorCode;

@Command("CmsSign")
public interface CmsSign {
    class Request extends DastineRPC {
        @SerializedName("data")
        String data;

        @SerializedName("attach")
        boolean attach;

        @SerializedName("hash")
        String hash;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            try {
                askForPin(request.connectionData,request.command);
            }catch (SkipResponseException e){
                throw e;
            }catch (CommandNotSpecifiedException e){
                // askForPin throws this when the PIN window expires with no PIN entered.
                e.printStackTrace();
                setResult(ErrorCode.E_RESPONSE_TIMEOUT.getCode());
                return;
            }

            try {
                // setResult(String) clears the cached PIN when the returned code is the wrong-PIN
                // code or a number from 91 to 99.
                setResult(request.connectionData.crypto.cmsSign(request.data, request.attach, request.connectionData.globalPin, request.hash));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(ErrorCode.E_CMSSIGN_SIGN_ERROR.getCode());
            }
        }
    }
}
