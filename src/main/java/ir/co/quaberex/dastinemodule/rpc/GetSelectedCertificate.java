/*
 * Returns the certificate that the connection's Crypto currently holds as selected.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("GetSelectedCertificate")
public interface GetSelectedCertificate {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // Any exception from Crypto is printed and answered with E_UNKNOWN, so the constructor
            // returns normally instead of throwing.
            try {
                setResult(request.connectionData.crypto.getSelectedCertificate());
            } catch (Exception e) {
                e.printStackTrace();
                setResult(DastineErrorCode.E_UNKNOWN.getValue());
            }
        }
    }
}
