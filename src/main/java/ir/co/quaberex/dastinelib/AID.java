/*
 * Holds an application identifier of 5 to 16 bytes, copied from a slice of a buffer; equality and
 * hash code both come from the byte contents, so equal AIDs match as map keys.
 */
package ir.co.quaberex.dastinelib;

import java.util.Arrays;

public class AID {
    private byte[] aidBytes = null;

    public AID(byte[] aid) {
        this(aid, 0, aid.length);
    }

    public AID(byte[] buf, int offset, int length) {
        // A 20-byte slice is rejected with the length shown in hex, "not 14", while 5 and 16 are
        // accepted.
        if ((length < 5) || (length > 16)) {
            throw new IllegalArgumentException("AID's are between 5"
                    + " and 16 bytes, not " + Integer.toHexString(length));
        }
        this.aidBytes = new byte[length];
        System.arraycopy(buf, offset, this.aidBytes, 0, length);
    }


    public boolean equals(Object other) {
        boolean result;
        if (other instanceof AID) {
            result = Arrays.equals(((AID)other).aidBytes, aidBytes);
        } else {
            result = false;
        }
        return result;
    }

    public byte[] getBytes() {
        return aidBytes;
    }

    public int getLength() {
        return aidBytes.length;
    }

    public int hashCode() {
        return Arrays.hashCode(aidBytes);
    }

    public String toString() {
        return Common.convertToHex(aidBytes);
    }
}
