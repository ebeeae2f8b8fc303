package ir.co.quaberex.dastinemodule.rpc;

import c.c.c.y.c_2;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("GenerateKeyPairAndCertificateRequestOnSelectedCertificate")
public interface GenerateKeyPairAndCertificateRequestOnSelectedCertificate {

    class Request extends DastineRPC {

        @c_2("subjectDn")
        String subjectDn;

        @c_2("token")
        String token;

        @c_2("keyLen")
        String keyLen;
    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            Result = DastineErrorCode.E_NOT_SUPPORTED.toString();
        }
    }
}
