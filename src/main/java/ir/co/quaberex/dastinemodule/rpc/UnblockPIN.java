/*
 * Answers UnblockPIN by opening UnblockPinActivity from the main thread and then throwing
 * SkipResponseException, so this constructor never produces a reply itself. The connection id is
 * the only thing passed to the screen.
 */
package ir.co.quaberex.dastinemodule.rpc;

import android.content.Intent;

import androidx.arch.core.executor.ArchTaskExecutor;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.UnblockPinActivity;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

@Command("UnblockPIN")
public interface UnblockPIN {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // Posted to the main thread, where activities are started. The exception below is
            // thrown without waiting for it.
            ArchTaskExecutor.getInstance().getMainThreadExecutor().execute(()->{
                Intent intent = new Intent(App.app, UnblockPinActivity.class);

                ConnectionData connectionData = request.connectionData;
                // The id extra is added only when the request has ConnectionData.
                if(connectionData != null)
                    intent.putExtra("ExtraConnectionId", connectionData.id);
                // NEW_TASK lets the activity start from the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.app.startActivity(intent);
            });

            throw new SkipResponseException();
        }
    }
}
