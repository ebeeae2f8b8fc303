/*
 * Extracts a Base64 signature from card flash data, taking it from the third TLV inside the outer
 * TLV's value.
 */
package ir.co.quaberex.dastinelib;

import java.util.Objects;

public class CardValidationData {
    private String signature;

    public CardValidationData(byte[] flash) {
        // A null flash throws NullPointerException here, before any parsing.
        Objects.requireNonNull(flash);

        byte[] mainBuffer = TLVUtils.getTLVValueAsBytes(flash, 0);

        // the signature follows the first two TLVs
        int index = TLVUtils.skipAnyTag(mainBuffer, 0);

        index = TLVUtils.skipAnyTag(mainBuffer, index);

        // The whole third TLV is cut out first, then only its value is encoded.
        byte[] signatureTLV = TLVUtils.getTLVAsBytes(mainBuffer, index);
        signature = Common.convertToBase64(TLVUtils.getTLVValueAsBytes(
                signatureTLV, 0));

    }

    public String getSignature() {
        return signature;
    }
}
