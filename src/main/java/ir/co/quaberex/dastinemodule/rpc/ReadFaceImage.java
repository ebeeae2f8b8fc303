/*
 * Answers ReadFaceImage by reading the face record with the session PIN, Base64-decoding it and
 * returning the face that FaceImage extracts.
 */
package ir.co.quaberex.dastinemodule.rpc;

import org.bouncycastle.util.encoders.Base64;

import ir.co.quaberex.dastinelib.FaceImage;
import ir.co.quaberex.dastinemodule.annotations.Command;

@Command("ReadFaceImage")
public interface ReadFaceImage {
    class Request extends DastineRPC {

    }

    class Response extends DastineRPC {

        public Response(Request request){
            copyDataFromRequest(request);

            askForPin(request.connectionData,request.command);

            String data = request.connectionData.crypto.readFaceImage(request.connectionData.globalPin);
            // If decoding or extraction fails, the raw string from the card read is returned as it
            // came.
            try {
                String res = new FaceImage(Base64.decode(data)).getFace();
                setResult(res);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(data);
            }

        }
    }

}
