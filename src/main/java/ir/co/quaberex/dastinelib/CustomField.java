/*
 * Pulls a text field out of card data by unwrapping two nested TLV layers through TLVUtils and
 * decoding the innermost bytes as UTF-8.
 */
package ir.co.quaberex.dastinelib;

import org.bouncycastle.util.encoders.Base64;

import java.io.UnsupportedEncodingException;

public class CustomField {
    String CustomFileld;

    public CustomField(byte[] data) throws UnsupportedEncodingException {
        Base64.toBase64String(data);

        byte[] TLVData00 = TLVUtils.getTLVValueAsBytes(data, 0);
        // This reads from the first layer's value, not from the raw input.
        byte[] valueBA = TLVUtils.getTLVValueAsBytes(TLVData00, 0);

        CustomFileld = new String(valueBA,"UTF-8");
    }

    public String getCustomFileld() {
        return CustomFileld;
    }
}
