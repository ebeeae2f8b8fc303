/*
 * Answers Reset by calling reset on the connection's Crypto and returning its result. Exceptions
 * from that call are not caught.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("Reset")
public interface Reset {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            setResult(request.connectionData.crypto.reset());
        }
    }
}
