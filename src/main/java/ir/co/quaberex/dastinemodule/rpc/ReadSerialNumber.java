/*
 * Returns the card serial number that Crypto.readCardSerialNumber gives.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadSerialNumber")
public interface ReadSerialNumber {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // Every exception from the read is printed and mapped to E_TOKEN_NOT_AVAILABLE, so the
            // constructor always returns with a result set.
            try {
                setResult(request.connectionData.crypto.readCardSerialNumber());
            } catch (Exception e) {
                e.printStackTrace();
                setResult(DastineErrorCode.E_TOKEN_NOT_AVAILABLE.getValue());
            }
        }
    }
}
