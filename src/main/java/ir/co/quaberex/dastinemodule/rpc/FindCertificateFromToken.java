/*
 * Answers FindCertificateFromToken by putting the crypto object's findCertificateFromToken result
 * into Result, with no PIN prompt.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("FindCertificateFromToken")
public interface FindCertificateFromToken {
    class Request extends DastineRPC {

        @SerializedName("keyUsages")
        String keyUsages;

        @SerializedName("issuer")
        String issuer;

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            try {
                setResult(request.connectionData.crypto.findCertificateFromToken());
            } catch (Exception e) {
                // On an exception, Result keeps its default "0".
                e.printStackTrace();
            }
        }
    }
}
