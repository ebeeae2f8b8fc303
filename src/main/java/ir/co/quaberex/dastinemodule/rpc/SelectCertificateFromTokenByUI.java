/*
 * Answers SelectCertificateFromTokenByUI in two steps. The request constructor posts a launch of
 * CertificateChooseActivity with the issuer, key usages, select type and connection id, then
 * throws SkipResponseException so nothing is sent at once. The reply is built later by the
 * WebSocket constructor for the same connection and command. The package-private constructor is
 * shared with SelectCertificateFromWindowsByUI, which differs only in the select type.
 */
package ir.co.quaberex.dastinemodule.rpc;

import android.content.Intent;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.CertificateChooseActivity;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

import org.java_websocket.WebSocket;

@Command("SelectCertificateFromTokenByUI")
public interface SelectCertificateFromTokenByUI {
    class Request extends DastineRPC {
        @SerializedName("issuer")
        String issuer;

        @SerializedName("keyUsages")
        String keyUsages;
    }

    class Response extends DastineRPC {

        /** Opens the chooser; CertificateChooseActivity answers with the other constructor. */
        public Response(Request request){
            this(request, CertificateChooseActivity.SelectType.TokenByUI);
        }

        /** selectType 1 chooses from the token, 0 as SelectCertificateFromWindowsByUI does. */
        Response(Request request, int selectType){
            copyDataFromRequest(request);

            // The launch is posted to the main thread, and the exception thrown below does not
            // wait for it to run.
            ArchTaskExecutor.getInstance().getMainThreadExecutor().execute(()->{
                Intent intent = new Intent(App.app, CertificateChooseActivity.class);
                intent.putExtra(CertificateChooseActivity.EXTRA_ISSUER, request.issuer);
                intent.putExtra(CertificateChooseActivity.EXTRA_KEY_USAGES, request.keyUsages);
                intent.putExtra(CertificateChooseActivity.EXTRA_SELECT_TYPE, selectType);
                // The id extra is added only when ConnectionData is attached. Otherwise the
                // chooser gets no connection id.
                if(request.connectionData != null)
                    intent.putExtra("ExtraConnectionId", request.connectionData.id);
                // NEW_TASK is needed to start an activity from a non-activity context such as the
                // application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.app.startActivity(intent);
            });

            throw new SkipResponseException();
        }

        /**
         * Takes no Request, so the connection, connection data and command name are set directly
         * instead of being copied.
         */
        public Response(WebSocket connection, ConnectionData connectionData){
            setConnection(connection);
            setConnectionData(connectionData);
            setCommand("SelectCertificateFromTokenByUI");
        }
    }
}
