/*
 * Holds one data object's bytes by reference without copying them; clearContents zeroes that same
 * array, so every holder sees zeros.
 */
package prirobex;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One BER-TLV data object held by a BerTlvFile.
 */
public class Record implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] data;

    public Record(byte[] data) {
        this.data = data;
    }

    public byte[] GetData() {
        return data;
    }

    void clearContents() {
        Arrays.fill(data, (byte) 0);
    }
}
