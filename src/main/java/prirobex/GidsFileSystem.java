/*
 * Carries out SELECT, CREATE FILE, DELETE FILE, ACTIVATE FILE, GET DATA and PUT DATA, reading P1
 * and P2 at payload[2] and [3] and the command data from offset 5. Commands act on the selection
 * held in currentDF and currentEF: SELECT and CREATE FILE set it, and DELETE FILE repairs it.
 * Files are found by a depth-first walk below the master file. Every command except SELECT checks
 * the target's access rule with CheckPermission before acting. A null TCPClient marks a call made
 * by the app itself: ok then sends nothing, and find sends no 6A82.
 */
package prirobex;

import java.util.ArrayList;
import java.util.List;

import connection.TCPClient;

/**
 * The card's file system: the master file (3F00) with the files created in it by CREATE FILE
 * (FCP 62 L: 82 file type, 38 folder, 39 BER-TLV data objects, 18 key container; 83 file id;
 * 8C access rules; A5 key templates). Data objects are written with PUT DATA (P1P2 = file id,
 * data = the objects) and read with GET DATA (data 5C 02 and
 * the object's tag). Files made while the master file is in its creation state stay in that state
 * until ACTIVATE FILE of the master file.
 */
public class GidsFileSystem extends DedicatedFile {

    private GidsPINManager pinManager;
    private TransmitManager transmitManager;
    private byte[] fci;
    private byte[] fmd;
    /**
     * The current folder. It starts at the master file and falls back to it when the selected
     * folder is deleted.
     */
    private DedicatedFile currentDF = this;
    /**
     * The current elementary file, null while a folder is selected. Commands without a file id,
     * and PUT and GET DATA with 3FFF, act on it.
     */
    private File currentEF;

    public GidsFileSystem(GidsPINManager pinManager, TransmitManager transmitManager, short fileId,
                          byte[] fcp, byte[] fci, byte[] fmd) {
        super(fileId, fcp);
        this.pinManager = pinManager;
        this.transmitManager = transmitManager;
        this.fci = fci;
        this.fmd = fmd;
    }

    public TransmitManager getTransmitManager() {
        return transmitManager;
    }

    /** SELECT: P1 04 selects the applet (its master file); P1 00 a file by the id in the data. */
    public void processSelectFile(ApduCommand command, boolean returnFcp, TCPClient tcpClient) throws CardException {
        byte[] payload = command.getPayload();
        File file = this;
        // P1 00 with a two-byte id selects that file. The master's own id is matched here, because
        // find searches only below it. P1 00 with any other Lc keeps the master file.
        if (payload[2] == 0 && command.getLc() == 2) {
            short fid = ApduUtil.makeShort(payload[5], payload[6]);
            file = fid == getFileID() ? this : find(fid, tcpClient);
        } else if (payload[2] != 4) {
            ResponseSender.sendStatus((short) 0x6A86, tcpClient);
        }
        // Selecting a folder clears the current EF, while selecting an EF keeps the current
        // folder.
        if (file instanceof DedicatedFile) {
            currentDF = (DedicatedFile) file;
            currentEF = null;
        } else {
            currentEF = file;
        }
        // Only the applet selection, P1 04 landing on the master file, answers with the FCI. Every
        // other selection answers with the file's FCP template.
        byte[] answer = file == this && payload[2] == 4 ? fci : file.fcp;
        // The template is sent when returnFcp is set or P1 or P2 is 04. For example, 00 A4 00 0C
        // 02 3F 00 only gets 9000.
        if (tcpClient != null && (returnFcp || payload[3] == 4 || payload[2] == 4) && answer.length > 0) {
            command.sendWithStatusOk(answer, (short) 0, (short) answer.length, tcpClient);
        } else {
            ok(tcpClient);
        }
    }

    /** CREATE FILE in the current folder; the new file becomes the current one. */
    public void processCreateFile(ApduCommand command, TCPClient tcpClient) throws Exception {
        byte[] payload = command.getPayload();
        short lc = command.getLc();
        // The data must be exactly one 62 template. For Lc 0B, the data 62 09 ... gives 1 + 1 + 9
        // = 11.
        if (payload[5] != 0x62 || tlvLength(payload, (short) 5) != lc) {
            ResponseSender.sendStatus((short) 0x6A80, tcpClient);
        }
        // start is the offset of the template's value and length is its size. With 62 09, start =
        // 7 and length = 11 + 5 - 7 = 9.
        short start = (short) (6 + TlvParser.lengthFieldSize(payload, (short) 6));
        short length = (short) (lc + 5 - start);
        short typeOffset = 0;
        short idOffset = 0;
        try {
            // Both the type tag (82) and the id tag (83) are required, and findTag gives each
            // tag's offset.
            typeOffset = TlvParser.findTag(payload, start, length, (byte) 0x82);
            idOffset = TlvParser.findTag(payload, start, length, (byte) 0x83);
        } catch (CardException | AppletException missing) {
            ResponseSender.sendStatus((short) 0x6A80, tcpClient);
        }
        // The id is read two bytes past tag 83, which assumes a one-byte length field.
        short fid = ApduUtil.makeShort(payload[idOffset + 2], payload[idOffset + 3]);
        // The stored FCP keeps the 62 tag and its length, which findFcpTag skips by starting at
        // offset 2.
        byte[] fcp = new byte[lc];
        System.arraycopy(payload, 5, fcp, 0, lc);
        // With a null client, find sends no 6A82, so a free id ends in the catch. An id already in
        // the tree answers 6A89.
        try {
            find(fid, null);
            ResponseSender.sendStatus((short) 0x6A89, tcpClient);
        } catch (CardException absent) {
            // the id is free
        }
        File file;
        byte type = payload[typeOffset + 2];
        // A folder needs bit 0x04 of the current folder. A data file (39) or key container (18)
        // needs bit 0x02. Any other type is refused with 6A80.
        if (type == 0x38) {
            currentDF.CheckPermission(pinManager, (byte) 0x04, tcpClient);
            file = new DedicatedFile(fid, fcp);
        } else if (type == 0x39 || type == 0x18) {
            currentDF.CheckPermission(pinManager, (byte) 0x02, tcpClient);
            file = type == 0x39 ? new BerTlvFile(fid, fcp) : new CRTKeyFile(fid, fcp);
        } else {
            ResponseSender.sendStatus((short) 0x6A80, tcpClient);
            return;
        }
        // A new file stays in the creation state, where its rules are not enforced, as long as the
        // master file does. ACTIVATE FILE of the master file ends that state.
        file.setState(getState() == STATE_CREATION ? STATE_CREATION : STATE_OPERATIONAL);
        currentDF.addChildren(file);
        // As with SELECT, the new file becomes current, so a following PUT DATA with 3FFF, or
        // CREATE FILE, works on it or inside it.
        if (file instanceof DedicatedFile) {
            currentDF = (DedicatedFile) file;
            currentEF = null;
        } else {
            currentEF = file;
        }
        ok(tcpClient);
    }

    /** DELETE FILE: the file whose id is the data, or the current file. */
    public void processDeleteFile(ApduCommand command, TCPClient tcpClient) throws CardException {
        File file = target(command, tcpClient);
        file.CheckPermission(pinManager, (byte) 0x40, tcpClient);
        // The master file is added because allFiles leaves it out. The file is then removed from
        // each folder that holds it as a direct child.
        List<File> folders = allFiles();
        folders.add(this);
        for (File candidate : folders) {
            if (candidate instanceof DedicatedFile && contains((DedicatedFile) candidate, file)) {
                ((DedicatedFile) candidate).deleteChildren(file.getFileID());
            }
        }
        // Drops the file's own data, such as a key container's key material.
        file.clearContents();
        // The tree is walked again after the removal. Deleting a folder also drops everything
        // below it, so a current EF or folder inside it is reset to null or to the master file.
        List<File> remaining = allFiles();
        if (file == currentEF || (currentEF != null && !remaining.contains(currentEF))) {
            currentEF = null;
        }
        if (file == currentDF || (currentDF != this && !remaining.contains(currentDF))) {
            currentDF = this;
        }
        ok(tcpClient);
    }

    /** ACTIVATE FILE: the file whose id is the data, or the current file; the master file takes all. */
    public void processActivateFile(ApduCommand command, TCPClient tcpClient) throws CardException {
        File file = target(command, tcpClient);
        file.CheckPermission(pinManager, (byte) 0x10, tcpClient);
        // Activating the master file makes every file below it operational as well, ending the
        // creation state of files made during personalization.
        if (file == this) {
            for (File child : allFiles()) {
                child.setState(STATE_OPERATIONAL);
            }
        }
        file.setState(STATE_OPERATIONAL);
        ok(tcpClient);
    }

    public void processGetData(ApduCommand command, TCPClient tcpClient) throws CardException {
        byte[] data = getDataObject(command.getPayload(), tcpClient);
        // The object is staged at offset 0 of the RAM buffer, and the transmit manager sends it
        // from there.
        System.arraycopy(data, 0, transmitManager.GetRamBuffer(), 0, data.length);
        transmitManager.sendDataFromRamBuffer(command, (short) 0, (short) data.length, tcpClient);
    }

    /** GET DATA for the app itself: the command bytes in, the data object out. */
    public byte[] processGetData(byte[] command) throws CardException {
        // The null client means nothing is sent, and the object is only returned.
        return getDataObject(command, null);
    }

    public void processPutData(ApduCommand command, TCPClient tcpClient, GidsPINManager pin) {
        // The command data is gathered into the RAM buffer and its length is returned, so the
        // objects are parsed from offset 0.
        short length = transmitManager.doChainingOrExtAPDU(command, tcpClient);
        short status = putData(command.getPayload(), transmitManager.GetRamBuffer(), (short) 0, length, pin, tcpClient);
        // An error status from putData is sent in place of 9000.
        if (status != (short) 0x9000) {
            ResponseSender.sendStatus(status, tcpClient);
        }
        ok(tcpClient);
    }

    /** PUT DATA for the app itself, one command without chaining; returns the status word. */
    public short processPutData(ApduCommand command, GidsPINManager pin) {
        try {
            // Without chaining, the objects are read straight from the payload after the five
            // header bytes. A refused access check arrives as StatusWordException and is returned
            // as 6982.
            return putData(command.getPayload(), command.getPayload(), (short) 5, command.getLc(), pin, null);
        } catch (StatusWordException denied) {
            return (short) 0x6982;
        }
    }

    public CRTKeyFile findKeyCRT(byte keyReference) throws CardException {
        // Returns the first key container, in depth-first order, whose first template carries the
        // wanted key reference (tag 83). If there is none, it throws CardException.
        for (File file : allFiles()) {
            if (file instanceof CRTKeyFile && ((CRTKeyFile) file).getKeyReference() == keyReference) {
                return (CRTKeyFile) file;
            }
        }
        throw CardException.create();
    }

    public Record[] getRecord(short fid) throws CardException {
        File file = findChildrenRec(fid, SPECIFY_EF);
        // A file found that is not a BER-TLV file throws CardException.
        if (!(file instanceof BerTlvFile)) {
            throw CardException.create();
        }
        return ((BerTlvFile) file).getAllData();
    }

    private byte[] getDataObject(byte[] payload, TCPClient tcpClient) throws CardException {
        // The data must be 5C 02 followed by the object's two-byte tag, at payload[7] and [8].
        if (payload[5] != 0x5C || payload[6] != 2) {
            ResponseSender.sendStatus((short) 0x6A80, tcpClient);
        }
        File file = dataFile(payload, tcpClient);
        // Reading needs access bit 0x01 of the file.
        file.CheckPermission(pinManager, (byte) 0x01, tcpClient);
        byte[] data = null;
        try {
            data = ((BerTlvFile) file).getData(payload, (short) 7, (short) 9).GetData();
        } catch (CardException absent) {
            ResponseSender.sendStatus((short) 0x6A88, tcpClient);
        }
        // The buffer is cut to the whole TLV at its start, tag and length included.
        return java.util.Arrays.copyOf(data, tlvLength(data, (short) 0));
    }

    private short putData(byte[] payload, byte[] data, short offset, short length, GidsPINManager pin, TCPClient tcpClient) {
        try {
            File file = dataFile(payload, tcpClient);
            file.CheckPermission(pin, (byte) 0x02, tcpClient);
            // The data may hold several objects back to back, and each is stored whole before
            // parsing moves past it. For example, 5F 01 02 AA BB has a two-byte tag and length 2,
            // so its size is 5.
            for (short end = (short) (offset + length); offset < end; ) {
                short size = tlvLength(data, offset);
                ((BerTlvFile) file).addChildren(data, offset, size, size);
                offset += size;
            }
            return (short) 0x9000;
        } catch (CardException e) {
            // A missing file or object ends as 6A82, and an AccessDeniedException from the store
            // ends as 6A84.
            return (short) 0x6A82;
        } catch (AccessDeniedException e) {
            return (short) 0x6A84;
        }
    }

    /** The BER-TLV file named by P1P2 (3FFF: the current file). */
    private File dataFile(byte[] payload, TCPClient tcpClient) throws CardException {
        // P1P2 names the file, and 3FFF means the current EF. A null current EF or a file that is
        // not BER-TLV answers 6981.
        short fid = ApduUtil.makeShort(payload[2], payload[3]);
        File file = fid == (short) 0x3FFF ? currentEF : find(fid, tcpClient);
        if (!(file instanceof BerTlvFile)) {
            ResponseSender.sendStatus((short) 0x6981, tcpClient);
        }
        return file;
    }

    private File target(ApduCommand command, TCPClient tcpClient) throws CardException {
        byte[] payload = command.getPayload();
        // An Lc of 2 carries a file id. Otherwise the target is the current EF, or the current
        // folder when no EF is selected.
        if (command.getLc() == 2) {
            short fid = ApduUtil.makeShort(payload[5], payload[6]);
            return fid == getFileID() ? this : find(fid, tcpClient);
        }
        return currentEF != null ? currentEF : currentDF;
    }

    private File find(short fid, TCPClient tcpClient) throws CardException {
        // Only files below the master file are searched, which is why callers compare with the
        // master's id first.
        for (File file : allFiles()) {
            if (file.getFileID() == fid) {
                return file;
            }
        }
        if (tcpClient != null) {
            ResponseSender.sendStatus((short) 0x6A82, tcpClient);
        }
        throw CardException.create();
    }

    private List<File> allFiles() {
        // The walk is depth-first and pre-order, so each folder comes before its children. The
        // master file itself is not in the list.
        List<File> files = new ArrayList<>();
        collect(this, files);
        return files;
    }

    private static void collect(DedicatedFile folder, List<File> files) {
        for (File child : folder.getAllFiles()) {
            // Empty slots in a folder's child list are skipped.
            if (child != null) {
                files.add(child);
                if (child instanceof DedicatedFile) {
                    collect((DedicatedFile) child, files);
                }
            }
        }
    }

    private static boolean contains(DedicatedFile folder, File file) {
        // Checks direct children only and compares by identity.
        for (File child : folder.getAllFiles()) {
            if (child == file) {
                return true;
            }
        }
        return false;
    }

    /** Whole size of the BER-TLV object at offset (one or two tag bytes), a length of 0 included. */
    private static short tlvLength(byte[] buffer, short offset) {
        // A tag whose low five bits are all 1 takes two bytes. The length is one byte, 81 xx or 82
        // xx xx. For example, 62 81 90 gives 1 + 2 + 0x90 = 147.
        short tagLength = (short) ((buffer[offset] & 0x1F) == 0x1F ? 2 : 1);
        short at = (short) (offset + tagLength);
        int length = buffer[at] & 0xFF;
        short field = 1;
        if (length == 0x81) {
            length = buffer[at + 1] & 0xFF;
            field = 2;
        } else if (length == 0x82) {
            length = ((buffer[at + 1] & 0xFF) << 8) | (buffer[at + 2] & 0xFF);
            field = 3;
        }
        return (short) (tagLength + field + length);
    }

    private static void ok(TCPClient tcpClient) {
        // App-side calls pass a null client and get no 9000.
        if (tcpClient != null) {
            tcpClient.sendMessage("9000");
        }
    }

    private static final long serialVersionUID = 1L;
}
