/*
 * Answers GenerateKeyPairAndCertificateRequestOnSelectedCertificate with the not-supported code
 * only; there is no card access or PIN prompt.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("GenerateKeyPairAndCertificateRequestOnSelectedCertificate")
public interface GenerateKeyPairAndCertificateRequestOnSelectedCertificate {

    class Request extends DastineRPC {

        @SerializedName("subjectDn")
        String subjectDn;

        @SerializedName("token")
        String token;

        @SerializedName("keyLen")
        String keyLen;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            // Result is assigned directly from the enum's toString() rather than through
            // setResult, so the cached PIN is left untouched.
            Result = DastineErrorCode.E_NOT_SUPPORTED.toString();
        }
    }
}
