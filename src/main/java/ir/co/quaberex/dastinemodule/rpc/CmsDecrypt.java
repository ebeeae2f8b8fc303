/*
 * Answers CmsDecrypt by first getting a PIN through askForPin, then passing the cipher and that
 * PIN to the connection's crypto object, whose return value becomes Result. A PIN timeout maps to
 * E_RESPONSE_TIMEOUT, and any decryption exception maps to E_CMSDECRYPT_DECRYPT_ERROR.
 */
package ir.co.quaberex.dastinemodule.rpc;

import com.google.gson.annotations.SerializedName;

import ir.co.quaberex.dastinemodule.annotations.Command;
import ir.co.quaberex.dastinemodule.exception.CommandNotSpecifiedException;
import ir.co.quaberex.dastinemodule.exception.SkipResponseException;

import prirobex.ErrorCode;

@Command("CmsDecrypt")
public interface CmsDecrypt {
    class Request extends DastineRPC {
        @SerializedName("cipher")
        String cipher;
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
                setResult(ErrorCode.E_RESPONSE_TIMEOUT.getCode());
                return;
            }

            try {
                // globalPin holds whatever askForPin left there, normally the PIN just entered.
                setResult(request.connectionData.crypto.cmsDecrypt(request.cipher, request.connectionData.globalPin));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(ErrorCode.E_CMSDECRYPT_DECRYPT_ERROR.getCode());
            }
        }
    }
}
