/*
 * Answers SelectCertificateFromFileBySubject with the string form of E_NOT_SUPPORTED. The request
 * has no fields and no Crypto call is made.
 */
package ir.co.quaberex.dastinemodule.rpc;

import ir.co.quaberex.dastinelib.DastineErrorCode;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("SelectCertificateFromFileBySubject")
public interface SelectCertificateFromFileBySubject {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);
            Result = DastineErrorCode.E_NOT_SUPPORTED.toString();
        }
    }
}
