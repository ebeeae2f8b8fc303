package prirobex;

import java.io.Serializable;

import connection.TCPClient;

/**
 * A file of the card's file system, described by its FCP template (62 L ...). The access rules
 * are read from the compact security attribute (tag 8C): an access mode byte whose bits name the
 * commands (0x01 read / delete child, 0x02 update / import, 0x04 use, 0x08 generate, 0x10
 * activate, 0x20 terminate, 0x40 delete), followed by one security condition byte for each set
 * bit, from the highest bit down. A condition 00 always passes, FF never; bit 0x10 asks for the
 * verified user PIN and bit 0x20 for the admin key (mutual authentication), either one being
 * enough unless bit 0x80 asks for all of them. A command whose bit is not in the access mode is
 * never allowed. A file without tag 8C has no restriction, and the rules are not enforced while
 * the file is in its creation state.
 */
public abstract class File implements Serializable {

    public static final byte STATE_CREATION = 0x01;
    public static final byte STATE_OPERATIONAL = 0x05;
    public static final byte STATE_TERMINATED = 0x0F;

    private short fileID;
    protected byte[] fcp;
    private byte state = STATE_CREATION;

    public File(short fileID, byte[] fcp) {
        this.fileID = fileID;
        this.fcp = fcp;
    }

    public short getFileID() {
        return fileID;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    abstract void clearContents();

    public abstract String getFutureVariables();

    public abstract FutureVariable getVariable(String name);

    public abstract void setFutureVariables(String fVar);

    public abstract void setVariables(String name, String type, String value);

    public boolean isName(byte[] buffer, short nameOffset, short nameLength) {
        return false;
    }

    /** Offset of the value of the FCP tag, or -1 when the FCP lacks it. */
    short findFcpTag(byte tag) {
        try {
            short tagOffset = TlvParser.findTag(fcp, (short) 2, (short) (fcp.length - 2), tag);
            return (short) (tagOffset + 1 + TlvParser.lengthFieldSize(fcp, (short) (tagOffset + 1)));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Sends 6982 (or 6985 for a terminated file) and ends the command when the access rule for
     * the operation is not met.
     */
    public void CheckPermission(GidsPINManager pinManager, byte operation, TCPClient tcpClient) {
        if (state == STATE_TERMINATED) {
            ResponseSender.sendStatus((short) 0x6985, tcpClient);
        }
        short offset = findFcpTag((byte) 0x8C);
        if (state == STATE_CREATION || offset < 0) {
            return;
        }
        byte accessMode = fcp[offset];
        byte condition = (byte) 0xFF;
        for (int bit = 0x40, index = offset + 1; bit > 0; bit >>= 1) {
            if ((accessMode & bit) != 0) {
                if (bit == (operation & 0xFF)) {
                    condition = fcp[index];
                }
                index++;
            }
        }
        boolean user = pinManager.CheckUserAuthentication();
        boolean admin = pinManager.CheckExternalOrMutualAuthentication();
        boolean allowed;
        if (condition == 0) {
            allowed = true;
        } else if (condition == (byte) 0xFF) {
            allowed = false;
        } else if ((condition & 0x80) != 0) {
            allowed = ((condition & 0x10) == 0 || user) && ((condition & 0x20) == 0 || admin);
        } else {
            allowed = ((condition & 0x10) != 0 && user) || ((condition & 0x20) != 0 && admin);
        }
        if (!allowed) {
            ResponseSender.sendStatus((short) 0x6982, tcpClient);
        }
    }

    private static final long serialVersionUID = 1L;
}
