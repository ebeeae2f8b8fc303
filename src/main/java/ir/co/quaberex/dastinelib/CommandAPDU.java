package ir.co.quaberex.dastinelib;

import java.io.ByteArrayOutputStream;

/**
 * An ISO 7816-4 command APDU in short form: CLA INS P1 P2 [Lc data] [Le].
 */
public class CommandAPDU {
    private final byte[] bytes;

    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int le) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cla);
        out.write(ins);
        out.write(p1);
        out.write(p2);
        if (data != null && data.length > 0) {
            out.write(data.length);
            out.write(data, 0, data.length);
        }
        if (le >= 0) out.write(le);
        bytes = out.toByteArray();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
