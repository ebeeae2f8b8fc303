package ir.co.quaberex.dastinelib;

import java.util.Arrays;

/**
 * A response APDU: data followed by the two status bytes. Null or fewer than two bytes (no card
 * answered) throws IllegalArgumentException.
 */
public class ResponseAPDU {
    private final byte[] bytes;

    public ResponseAPDU(byte[] bytes) {
        if (bytes == null || bytes.length < 2)
            throw new IllegalArgumentException("no response from the card");
        this.bytes = bytes.clone();
    }

    public byte[] getData() {
        return Arrays.copyOf(bytes, bytes.length - 2);
    }

    public int getSW() {
        return ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
    }
}
