/*
 * Answers DastineIsAlive with only the data copied from the request and no result, so any reply
 * shows the server is up.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("DastineIsAlive")
public interface DastineIsAlive {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
        }
    }
}
