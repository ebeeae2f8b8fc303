/*
 * Selects a certificate on the token by the JSON field subject and returns what
 * Crypto.selectCertificateFromTokenBySubject gives.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("SelectCertificateFromTokenBySubject")
public interface SelectCertificateFromTokenBySubject {
    class Request extends DastineRPC {
        @SerializedName("subject")
        String subject;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            // If the subject key is absent, Gson leaves the field null and it is passed on
            // unchanged.
            setResult(request.connectionData.crypto.selectCertificateFromTokenBySubject(request.subject));
        }
    }
}
