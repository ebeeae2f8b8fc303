/*
 * Registers globalHandler with the connection's Crypto through setPermisionEvent and returns
 * whatever that call returns.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("SetTokenInsertEvent")
public interface SetTokenInsertEvent {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            setResult(request.connectionData.crypto.setPermisionEvent(globalHandler));
        }
    }
}
