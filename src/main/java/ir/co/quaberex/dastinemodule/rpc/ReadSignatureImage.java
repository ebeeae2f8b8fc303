/*
 * Answers ReadSignatureImage by reading the signature record with the session PIN, Base64-decoding
 * it and returning what SignatureImage extracts from it.
 */
package ir.co.quaberex.dastinemodule.rpc;

import org.bouncycastle.util.encoders.Base64;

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
                setResult(new SignatureImage(Base64.decode(data)).getSignature());
            } catch (Exception e) {
                e.printStackTrace();
                setResult(data);
            }

        }
    }
}
