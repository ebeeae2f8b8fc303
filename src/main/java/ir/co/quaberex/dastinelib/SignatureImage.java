package ir.co.quaberex.dastinelib;

import f.a.i.h.a;

public class SignatureImage {
    private String signature;

    public SignatureImage(byte[] tlvSignature) {
        a.d(tlvSignature);
        byte[] inner = TLVUtils.getTLVValueAsBytes(TLVUtils.getTLVValueAsBytes(tlvSignature, 0), 0);
        this.signature = a.d(inner);
    }

    public String getSignature() {
        return signature;
    }
}
