/*
 * Answers ReadPrintedData by prompting for the PIN if needed and returning the printed information
 * the crypto object reads with it.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadPrintedData")
public interface ReadPrintedData {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            askForPin(request.connectionData,request.command);
            try {
                setResult(request.connectionData.crypto.readPrintedInformation(request.connectionData.globalPin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
