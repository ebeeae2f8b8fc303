/*
 * Handles the ChangePIN command by opening the PIN-change screen instead of answering directly.
 * The response constructor copies the connection from the request and schedules the activity
 * launch. It then always throws SkipResponseException, so building a Response never completes
 * normally.
 */
package ir.co.quaberex.dastinemodule.rpc;

import android.content.Intent;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.ChangePinActivity;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

@Command("ChangePIN")
public interface ChangePIN {
    class Request extends DastineRPC {
        @SerializedName("token")
        String token;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            // The launch is posted to the main-thread executor, so the activity starts later on
            // the UI thread, separate from the exception thrown below.
            ArchTaskExecutor.getInstance().getMainThreadExecutor().execute(()->{
                Intent intent = new Intent(App.app, ChangePinActivity.class);

                ConnectionData connectionData = request.connectionData;
                // The connection id is added only when the request carries connection data;
                // otherwise the activity starts without it.
                if(connectionData != null)
                    intent.putExtra("ExtraConnectionId", connectionData.id);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.app.startActivity(intent);
            });

            throw new SkipResponseException();
        }
    }

}
