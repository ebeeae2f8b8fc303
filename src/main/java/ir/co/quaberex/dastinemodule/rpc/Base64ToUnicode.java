/*
 * Answers the Base64ToUnicode command by passing the JSON field data to Crypto.base64ToUnicode and
 * returning its output as the result, with no exception handling.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("Base64ToUnicode")
public interface Base64ToUnicode {
    class Request extends DastineRPC {
        @SerializedName("data")
        String data;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            setResult(Crypto.base64ToUnicode(request.data));
        }
    }
}
