/*
 * Answers Sign in two steps. The request constructor posts a launch of EnterPinAct carrying the
 * data, the hash and the connection id, then throws SkipResponseException so nothing is sent at
 * once. The three-argument constructor later builds the reply for that connection, with command
 * Sign and the result it is given.
 */
package ir.co.quaberex.dastinemodule.rpc;

import android.content.Intent;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.EnterPinAct;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

import org.java_websocket.WebSocket;

@Command("Sign")
public interface Sign {
    class Request extends DastineRPC {
        @SerializedName("data")
        String data;

        @SerializedName("hash")
        String hash;
    }

    class Response extends DastineRPC {

        /** Opens the PIN screen; EnterPinAct signs and answers with the other constructor. */
        public Response(Request request){
            copyDataFromRequest(request);

            // The activity is started on the main thread, and the throw below happens without
            // waiting for it.
            ArchTaskExecutor.getInstance().getMainThreadExecutor().execute(()->{
                Intent intent = new Intent(App.app, EnterPinAct.class);
                intent.putExtra(EnterPinAct.EXTRA_DATA, request.data);
                intent.putExtra(EnterPinAct.EXTRA_HASH, request.hash);
                // The id extra is left out when the request has no ConnectionData.
                if(request.connectionData != null)
                    intent.putExtra("ExtraConnectionId", request.connectionData.id);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.app.startActivity(intent);
            });

            throw new SkipResponseException();
        }

        /**
         * Takes no Request, so the connection, connection data and command are set by hand, and
         * the given result becomes the reply's result.
         */
        public Response(WebSocket connection, ConnectionData connectionData, String result){
            setConnection(connection);
            setConnectionData(connectionData);
            setCommand("Sign");
            setResult(result);
        }
    }
}
