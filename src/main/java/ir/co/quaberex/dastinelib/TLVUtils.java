package ir.co.quaberex.dastinelib;

import java.util.Arrays;

/**
 * BER-TLV walking: tags of one or more bytes, lengths in short form or 81 / 82 long form.
 */
public class TLVUtils {

    private static int tagEnd(byte[] buffer, int offset) {
        int i = offset;
        if ((buffer[i++] & 0x1F) == 0x1F) {
            while ((buffer[i++] & 0x80) != 0) ;
        }
        return i;
    }

    private static int lengthSize(byte[] buffer, int offset) {
        int b = buffer[offset] & 0xFF;
        return b < 0x80 ? 1 : 1 + (b & 0x7F);
    }

    private static int length(byte[] buffer, int offset) {
        int b = buffer[offset] & 0xFF;
        if (b < 0x80) return b;
        int len = 0;
        for (int i = 1; i <= (b & 0x7F); i++) len = (len << 8) | (buffer[offset + i] & 0xFF);
        return len;
    }

    /** The offset just after the TLV that starts at offset. */
    public static int skipAnyTag(byte[] buffer, int offset) {
        int lenOffset = tagEnd(buffer, offset);
        return lenOffset + lengthSize(buffer, lenOffset) + length(buffer, lenOffset);
    }

    /** The whole TLV (tag, length and value) that starts at offset. */
    public static byte[] getTLVAsBytes(byte[] buffer, int offset) {
        return Arrays.copyOfRange(buffer, offset, skipAnyTag(buffer, offset));
    }

    /** The value of the TLV that starts at offset. */
    public static byte[] getTLVValueAsBytes(byte[] buffer, int offset) {
        int lenOffset = tagEnd(buffer, offset);
        int start = lenOffset + lengthSize(buffer, lenOffset);
        return Arrays.copyOfRange(buffer, start, start + length(buffer, lenOffset));
    }
}
