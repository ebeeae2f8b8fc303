/*
 * Registers globalHandler with the connection's Crypto through setRemoveEvent and returns whatever
 * that call returns.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("SetTokenRemoveEvent")
public interface SetTokenRemoveEvent {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            setResult(request.connectionData.crypto.setRemoveEvent(globalHandler));
        }
    }
}
