package ir.co.quaberex.dastinemodule.rpc;

import c.c.c.y.c_2;

import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.CommandNotSpecifiedException;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;

import prirobex.f_2;

@Command("CmsSign")
public interface CmsSign {
    class Request extends DastineRPC {
        @c_2("data")
        String data;

        @c_2("attach")
        boolean attach;

        @c_2("hash")
        String hash;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            try {
                askForPin(request.connectionData,request.command);
            }catch (SkipResponseException e){
                throw e;
            }catch (CommandNotSpecifiedException e){
                e.printStackTrace();
                setResult(f_2.E_RESPONSE_TIMEOUT.a());
                return;
            }

            try {
                setResult(request.connectionData.crypto.cmsSign(request.data, request.attach, request.connectionData.globalPin, request.hash));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
