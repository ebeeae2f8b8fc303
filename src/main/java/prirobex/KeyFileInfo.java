package prirobex;

/**
 * A key reference read from the key map file: its two-byte id and its key type.
 */
public class KeyFileInfo {
    private byte[] id;
    private byte type;

    public KeyFileInfo(byte[] id, byte type) {
        this.id = id;
        this.type = type;
    }

    public byte[] getId() {
        return id;
    }
}
