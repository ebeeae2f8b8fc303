/*
 * Answers ReadFingerprintImage by reading the fingerprint record with the session PIN and
 * returning it, re-encoded in Base64, with its outer bytes trimmed.
 */
package ir.co.quaberex.dastinemodule.rpc;

import org.bouncycastle.util.encoders.Base64;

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
                byte[] bf = Base64.decode(data);
                // Drops the first 8 and last 2 bytes: a 100-byte record keeps bytes 8 to 97, 90
                // bytes in all. On any failure the raw string is returned instead.
                byte[] res = org.bouncycastle.util.Arrays.copyOfRange(bf, 8, bf.length - 2);
                setResult(new String(Base64.encode(res)));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(data);
            }
        }
    }
}
