/*
 * Answers UnicodeToBase64 with the output of Crypto.unicodeToBase64 applied to the JSON field
 * data.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("UnicodeToBase64")
public interface UnicodeToBase64 {
    class Request extends DastineRPC {
        @SerializedName("data")
        String data;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // If the conversion throws, the trace is printed and no result is set, and the
            // constructor still returns normally.
            try {
                setResult(Crypto.unicodeToBase64(request.data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
