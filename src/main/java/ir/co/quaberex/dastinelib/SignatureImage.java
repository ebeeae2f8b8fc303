/*
 * Holds a signature image taken from a nested TLV block and stores it as Base64 of the inner value
 * reached after two levels of unwrapping.
 */
package ir.co.quaberex.dastinelib;

import org.bouncycastle.util.encoders.Base64;

public class SignatureImage {
    private String signature;

    public SignatureImage(byte[] tlvSignature) {
        Base64.toBase64String(tlvSignature);
        byte[] inner = TLVUtils.getTLVValueAsBytes(TLVUtils.getTLVValueAsBytes(tlvSignature, 0), 0);
        this.signature = Base64.toBase64String(inner);
    }

    public String getSignature() {
        return signature;
    }
}
