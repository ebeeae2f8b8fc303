/*
 * Reports whether a token is present by asking the connection's Crypto for every certificate on
 * the token, using empty strings for both filters.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("CheckToken")
public interface CheckToken {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // An empty list gives E_TOKEN_NOT_AVAILABLE, and one or more certificates gives
            // SUCCESSFUL.
            if (request.connectionData.crypto.getAllCertificatesFromToken("", "").isEmpty())
                setResult(DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue());
            else
                setResult(DastineErrorCode.SUCCESSFUL.getValue());
        }
    }
}
