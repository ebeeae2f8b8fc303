package ir.co.quaberex.dastinemodule.rpc;

import c.c.c.y.c_2;

import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("FindCertificateFromToken")
public interface FindCertificateFromToken {
    class Request extends DastineRPC {

        @c_2("keyUsages")
        String keyUsages;

        @c_2("issuer")
        String issuer;

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            try {
                setResult(request.connectionData.crypto.findCertificateFromToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
