package ir.co.quaberex.dastinemodule.rpc;

import f.a.i.h.a;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadFingerprintImage")
public interface ReadFingerprintImage {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            askForPin(request.connectionData, request.command);
            String data = request.connectionData.crypto.readFingerprintImage(request.connectionData.globalPin);
            try {
                byte[] bf = a.a(data);
                byte[] res = f.a.i.a.d(bf, 8, bf.length - 2);
                setResult(new String(a.b(res)));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(data);
            }
        }
    }
}
