package ir.co.quaberex.dastinemodule.rpc;

import android.content.Intent;

import b.b.a.a.a;

import c.c.c.y.c_2;

import ir.co.quaberex.dastinemodule.App;
import ir.co.quaberex.dastinemodule.ChangePinActivity;
import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;
import ir.co.quaberex.dastinemodule.model.ConnectionData;

@Command("ChangePIN")
public interface ChangePIN {
    class Request extends DastineRPC {
        @c_2("token")
        String token;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            a.f().execute(()->{
                Intent intent = new Intent(App.app, ChangePinActivity.class);

                ConnectionData connectionData = request.connectionData;
                if(connectionData != null)
                    intent.putExtra("ExtraConnectionId", connectionData.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.app.startActivity(intent);
            });

            throw new SkipResponseException();
        }
    }

}
