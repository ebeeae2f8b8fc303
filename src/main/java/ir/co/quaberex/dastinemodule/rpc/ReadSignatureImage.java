package ir.co.quaberex.dastinemodule.rpc;

import f.a.i.h.a;

import ir.co.quaberex.dastinelib.SignatureImage;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadSignatureImage")
public interface ReadSignatureImage {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            askForPin(request.connectionData, request.command);
            String data = request.connectionData.crypto.readSignatureImage(request.connectionData.globalPin);
            try {
                setResult(new SignatureImage(a.a(data)).getSignature());
            } catch (Exception e) {
                e.printStackTrace();
                setResult(data);
            }

        }
    }
}
