/*
 * Parses the request's config string into an AppConfig for this connection and answers with a code
 * that depends on whether the parse works and whether the signature checks.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.model.AppConfig;

@Command("SetConfig")
public interface SetConfig {
    class Request extends DastineRPC {
        @SerializedName("config")
        String config;
    }

    class Response extends DastineRPC {

        /** The config of the connection becomes the given one; its signature decides the answer. */
        public Response(Request request){
            copyDataFromRequest(request);

            AppConfig config;
            try {
                config = new AppConfig(request.config);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(DastineErrorCode.E_SETCONFIG_PARSE_ERROR.getValue());
                return;
            }
            // A parsed config is stored even when its signature fails to verify, so later commands
            // see it while this reply is E_SETCONFIG_INVALID_SIGNATURE.
            request.connectionData.config = config;
            setResult(config.isVerify() ? DastineErrorCode.SUCCESSFUL.getValue()
                    : DastineErrorCode.E_SETCONFIG_INVALID_SIGNATURE.getValue());
        }
    }
}
