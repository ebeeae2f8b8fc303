package ir.co.quaberex.dastinelib;

import org.bouncycastle.util.encoders.Base64;

/**
 * The face image file of the card: a TLV whose value holds the TLV of the image.
 */
public class FaceImage {
    private final String face;

    public FaceImage(byte[] tlvFace) {
        byte[] inner = TLVUtils.getTLVValueAsBytes(TLVUtils.getTLVValueAsBytes(tlvFace, 0), 0);
        this.face = Base64.toBase64String(inner);
    }

    public String getFace() {
        return face;
    }
}
