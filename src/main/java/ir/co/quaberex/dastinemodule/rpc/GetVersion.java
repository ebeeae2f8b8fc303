/*
 * Answers GetVersion by returning the version string from the connection's crypto object, with no
 * PIN prompt.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("GetVersion")
public interface GetVersion {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // This call sits before the try, so a failure here leaves the constructor instead of
            // being caught.
            String version = request.connectionData.crypto.getVersion();
            try {
                setResult(version);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(version);
            }

        }
    }
}
