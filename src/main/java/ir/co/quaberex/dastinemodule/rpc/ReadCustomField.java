/*
 * Answers ReadCustomField by reading the card field at the requested index with the session PIN. A
 * missing or empty index, or any read failure, yields E_READCUSTOMFIELD_FILE_NOT_FOUND as text.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadCustomField")
public interface ReadCustomField {
    class Request extends DastineRPC {

        @SerializedName("index")
        String index;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // The index is checked before askForPin, so an absent index never triggers a PIN
            // prompt.
            if(request.index == null || request.index.isEmpty()){
                Result = DastineErrorCode.E_READCUSTOMFIELD_FILE_NOT_FOUND.toString();
                return;
            }

            // Unlike the CMS commands, askForPin's exceptions are not caught here and leave the
            // constructor.
            askForPin(request.connectionData, request.command);
            try {
                setResult(request.connectionData.crypto.readCustomField(request.index, request.connectionData.globalPin));
            } catch (Exception e) {
                e.printStackTrace();
                Result = DastineErrorCode.E_READCUSTOMFIELD_FILE_NOT_FOUND.toString();
            }
        }
    }
}
