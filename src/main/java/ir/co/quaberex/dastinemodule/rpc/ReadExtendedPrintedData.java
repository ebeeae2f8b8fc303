/*
 * Answers ReadExtendedPrintedData by prompting for the PIN if needed and returning what the crypto
 * object reads with it.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadExtendedPrintedData")
public interface ReadExtendedPrintedData {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            askForPin(request.connectionData, request.command);
            // Nothing is caught here, so a thrown read error leaves the constructor.
            setResult(request.connectionData.crypto.readExtendedPrintedData(request.connectionData.globalPin));
        }
    }
}
