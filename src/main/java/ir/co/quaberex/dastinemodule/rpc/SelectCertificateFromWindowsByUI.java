/*
 * Reuses the request fields and chooser launch of SelectCertificateFromTokenByUI, changing only
 * the select type sent to the chooser and the command name of the delayed reply.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinemodule.CertificateChooseActivity;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

import org.java_websocket.WebSocket;

@Command("SelectCertificateFromWindowsByUI")
public interface SelectCertificateFromWindowsByUI {
    class Request extends SelectCertificateFromTokenByUI.Request {
    }

    class Response extends SelectCertificateFromTokenByUI.Response {

        /** Opens the same chooser as SelectCertificateFromTokenByUI, with select type 0. */
        public Response(Request request){
            super(request, CertificateChooseActivity.SelectType.WindowsByUI);
        }

        public Response(WebSocket connection, ConnectionData connectionData){
            super(connection, connectionData);
            // This must run after super, which sets the command to SelectCertificateFromTokenByUI.
            // Without it the reply would carry that name.
            setCommand("SelectCertificateFromWindowsByUI");
        }
    }
}
