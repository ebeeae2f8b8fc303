/*
 * Answers ImportCertificateFromFileToToken by passing the JSON field password to
 * Crypto.importIssuedCertificate, the same call ImportIssuedCertificate makes, and returning its
 * result.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ImportCertificateFromFileToToken")
public interface ImportCertificateFromFileToToken {
    class Request extends DastineRPC {
        @SerializedName("password")
        String password;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            // Exceptions from the import are not caught here.
            setResult(request.connectionData.crypto.importIssuedCertificate(request.password));
        }
    }
}
