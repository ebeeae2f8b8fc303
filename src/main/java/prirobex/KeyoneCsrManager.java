/*
 * Drives a card applet's file system to create on-card key pairs, build PKCS#10 certificate
 * signing requests, store and remove certificates, and manage the user PIN and admin key. Most
 * edits follow one pattern: readFileData fetches a raw file, unwrapBody or stripHeader removes its
 * BER-TLV header, fixed-size entries are changed in the byte array, and wrapTlv plus writeChunked
 * send the whole file back in 255-byte pieces. The files edited hold 86-byte container records,
 * 12-byte key map entries after one leading byte, and 28-byte directory entries. generateCsr and
 * installCertificate change several of these files and bump a counter byte in the cache file
 * between steps. initialize sets up the SharedPreferences fields that loadInactiveCerts and
 * saveInactiveCerts need, so it must run before either of them.
 */
package prirobex;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Holds one shared GidsApplet handle and several hex command texts; every method works through
 * that handle, and the handle is replaced by findCertSlot and getAllCertificates.
 */
@SuppressWarnings("FieldCanBeLocal")
public class KeyoneCsrManager {

    Context context;
    /**
     * Both preference fields stay null until initialize assigns them; until then saveInactiveCerts
     * only reaches its catch block.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    GidsApplet applet = null;
    /**
     * Hex command texts that initialize passes to sendCommand in a fixed order, some with data
     * appended.
     */
    String prefixA = "";
    String prefixB = "";
    String blank = "";
    String suffixA = "";
    String prefixC = "";
    String prefixD = "";
    String prefixE = "";
    String prefixF = "";
    String prefixG = "";
    String prefixH = "";
    String prefixI = "";
    String prefixJ = "";
    String headerA = "";
    String trailerA = "";
    String headerB = "";
    String trailerB = "";
    String headerC = "";
    String trailerC = "";
    String headerD = "";
    String trailerD = "";
    String trailerE = "";
    /**
     * Hex text that ApduUtil.hexToInt turns into the record group read by findCertSlot and
     * getAllCertificates, and that storeCertificate decodes as a directory id.
     */
    String certFilePath = "";
    String placeholderG = "";

    InactiveCertificates inactiveCerts = null;
    /**
     * Container index from the latest allocateSlot call in generateCsr; -1 until one has run.
     */
    int currentIndex = -1;
    /**
     * Two-byte key id chosen by allocateKeyId in the latest generateCsr call and returned in its
     * CsrContainer.
     */
    byte[] cardData;

    /**
     * Only the context and applet are set here; the preference fields wait for initialize.
     */
    public KeyoneCsrManager(Context owner) throws NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        this.context = owner;
        this.applet = GidsApplet.getInstance(owner);
    }

    /**
     * Each helper builds a new two-byte array on every call, so a caller may change the array it
     * gets without affecting later calls; cmapDir and cacheDir return equal bytes.
     */
    private byte[] rootDir() {
        return new byte[]{-96, 0};
    }
    private byte[] directoryFile() {
        return new byte[]{-33, 31};
    }
    private byte[] cmapDir() {
        return new byte[]{-96, 16};
    }
    private byte[] cmapFile() {
        return new byte[]{-33, 35};
    }
    private byte[] reservedDir() {
        return new byte[]{-96, 18};
    }
    private byte[] keymapFile() {
        return new byte[]{-33, 32};
    }
    private byte[] cacheDir() {
        return new byte[]{-96, 16};
    }
    private byte[] cacheFile() {
        return new byte[]{-33, 34};
    }

    /**
     * Returns only the value part of a tagged file, cut to the declared length, and rejects data
     * whose first byte is not -33 by throwing an unchecked Exception through sneakyThrow.
     */
    private byte[] unwrapBody(byte[] tlv) {
        try {
            if (tlv[0] != -33) {
                throw new Exception();
            } else {
                short headerEnd;
                short segmentLength;
                // Byte 2 picks the length form: -126 means a two-byte length in bytes 3 and 4,
                // -127 means one length byte at 3, anything else is itself the length; e.g. {-33,
                // 35, -127, (byte) 200, ...} gives a 200-byte body starting at index 4.
                if (tlv[2] == -126) {
                    segmentLength = ApduUtil.makeShort(tlv[3], tlv[4]);
                    headerEnd = 5;
                } else if (tlv[2] == -127) {
                    segmentLength = ApduUtil.toUnsignedShort(tlv[3]);
                    headerEnd = 4;
                } else {
                    segmentLength = ApduUtil.toUnsignedShort(tlv[2]);
                    headerEnd = 3;
                }
                // Arrays.copyOfRange pads with zero bytes when the declared length runs past the
                // end of the data.
                return Arrays.copyOfRange(tlv, headerEnd, segmentLength + headerEnd);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Looks through the applet's records for the group whose number is the hex text name,
     * returning the first one whose data begins with the two tag bytes, or null when no record
     * matches.
     */
    private Record findRecord(String name, byte[] tag) throws CardException {
        Record[] records = this.applet.getRecords((short) ApduUtil.hexToInt(name));
        for (int i = 0; i < records.length; i++) {
            if (records[i] != null && records[i].GetData()[0] == tag[0] && records[i].GetData()[1] == tag[1]) {
                return records[i];
            }
        }
        return null;
    }



    /**
     * Uses the same length-form test as unwrapBody but keeps every byte after the header, ignores
     * the declared length and does not check the tag byte.
     */
    private byte[] stripHeader(byte[] tlv) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (tlv[2] == -126) {
            body.write(tlv, 5, tlv.length - 5);
        } else if (tlv[2] == -127) {
            body.write(tlv, 4, tlv.length - 4);
        } else {
            body.write(tlv, 3, tlv.length - 3);
        }

        return body.toByteArray();
    }

    /**
     * Compares ids by content, since byte arrays do not compare by value with equals.
     */
    private boolean containsId(List<KeyFileInfo> infos, byte[] id) {
        Iterator<KeyFileInfo> iterator = infos.iterator();

        while(iterator.hasNext()) {
            KeyFileInfo info = iterator.next();
            if (Arrays.equals(info.getId(), id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same content match as containsId, written as a do-while that returns false once the iterator
     * runs out.
     */
    private boolean containsSlot(List<SlotInfo> slots, byte[] id) {
        Iterator<SlotInfo> iterator = slots.iterator();

        SlotInfo slot;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            slot = iterator.next();
        } while(!Arrays.equals(slot.getId(), id));

        return true;
    }

    /**
     * Takes the raw directory file, header included, and returns one SlotInfo per 28-byte window
     * whose third-from-last byte is -96.
     */
    private List<SlotInfo> parseSlots(byte[] data) {
        ArrayList<SlotInfo> slots = new ArrayList<>();

        // entries are 28 bytes long and are read from the end of the file
        for(int end = data.length; end > 0; end -= 28) {
            // Both ids are stored with their bytes swapped: the slot id is taken from offsets
            // end-3 then end-4, and its first byte is always -96 because of the test.
            if (data[end - 3] == -96) {
                byte[] slotId = new byte[]{data[end - 3], data[end - 4]};
                byte[] slotRef = new byte[]{data[end - 7], data[end - 8]};
                SlotInfo slot = new SlotInfo(slotId, slotRef);
                slots.add(slot);
            }
        }

        return slots;
    }

    /**
     * Reads the key map file and builds KeyFileInfo entries by stepping back 12 bytes at a time
     * from the end of the raw data.
     */
    private List<KeyFileInfo> readKeyFileInfos() {
        byte[] data = this.readFileData(this.rootDir(), this.keymapFile());
        short remaining = (short)data.length;
        ArrayList<KeyFileInfo> infos = new ArrayList<>();
        // A file shorter than one 12-byte entry gives an empty list.
        if (remaining < 12) {
            return infos;
        } else {
            // The loop stops once 12 or fewer bytes remain; e.g. with 27 bytes it reads entries
            // ending at 27 and 15, then stops at 3.
            for(; remaining > 12; remaining -= 12) {
                // The id is built with its two bytes in reverse file order, and the key type sits
                // two bytes before them.
                byte[] id = new byte[]{data[remaining - 5], data[remaining - 6]};
                byte keyType = data[remaining - 8];
                KeyFileInfo info = new KeyFileInfo(id, keyType);
                infos.add(info);
            }
            return infos;
        }
    }

    /**
     * Turns the certificate list into bytes with Java serialization; an IOException is printed and
     * gives null.
     */
    private byte[] serializeCertificates(InactiveCertificates certs) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(certs);
            out.flush();
            byte[] yourBytes = bos.toByteArray();
            return yourBytes;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        return null;
    }

    /**
     * Reads the hex text stored under the "inactive_certs" key and deserializes it; a missing
     * preferences object, a missing value or bad data all end in the catch block and give a new
     * empty list.
     */
    private InactiveCertificates loadInactiveCerts() {
        try {
            byte[] data = ApduUtil.hexToBytes(prefs.getString("inactive_certs", null));

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ObjectInputStream in = new ObjectInputStream(bis);
            InactiveCertificates sc = (InactiveCertificates) in.readObject();
            if (sc != null) {
                return sc;
            } else {
                return new InactiveCertificates();
            }
        } catch (Exception e) {

        }
        return new InactiveCertificates();
    }

    /**
     * Builds the read command from the directory and file ids and returns the applet's raw
     * response, which callers treat as the file with its TLV header; checked exceptions pass on
     * unchecked through sneakyThrow.
     */
    public byte[] readFileData(byte[] dir, byte[] file) {
        try {
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(new byte[]{});
            command.write(dir);
            command.write(new byte[]{});
            command.write(file);
            byte[] response = this.applet.getDataResponse(command.toByteArray());
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the whole cache file, increments the byte at raw offset 5 in place and writes the file
     * back; a byte of 127 becomes -128.
     */
    private void incrementCounterA() {
        byte[] dir = this.cacheDir();
        byte[] file = this.cacheFile();
        byte[] data = this.readFileData(dir, file);
        ++data[5];
        this.writeChunked(dir, file, data);
    }

    /**
     * Same read-modify-write as incrementCounterA but on raw offset 7; generateCsr,
     * installCertificate and storeCertificate call it between their card edits.
     */
    private void incrementCounterB() {
        byte[] dir = this.cacheDir();
        byte[] file = this.cacheFile();
        byte[] data = this.readFileData(dir, file);
        ++data[7];
        this.writeChunked(dir, file, data);
    }

    /**
     * Pairs the AndroidKeyStore public and private keys stored under one alias; either half is
     * null when the lookup fails, and the KeyPair is still built.
     */
    public KeyPair getKeyPair(String alias) {
        PrivateKey prk = getPrivateKeyByAlias(alias);
        PublicKey pubk = getPublicKeyByAlias(alias);
        KeyPair kp = new KeyPair(pubk, prk);

        return kp;
    }

    /**
     * Sets one byte inside a container record, counting back from the end of that record: position
     * 1 is its last byte, so slot 2 with position 6 writes body index 3*86-6 = 252, the sixth byte
     * from the end of the record at 172..257.
     */
    private void writeSlotByte(int slot, int position, byte data) {
        byte[] dir = this.cmapDir();
        byte[] file = this.cmapFile();
        byte[] fileData = this.readFileData(dir, file);
        byte[] body = this.unwrapBody(fileData);
        // container map records are 86 bytes each
        body[(slot + 1) * 86 - position] = data;
        byte[] wrapped = this.wrapTlv(file, body);
        this.writeChunked(dir, file, wrapped);
    }

    /**
     * Adds one 86-byte container record, reusing a zeroed area when one exists and appending
     * otherwise, and returns the record's index.
     */
    private int allocateSlot() throws IOException {
        byte[] dir = this.cmapDir();
        byte[] file = this.cmapFile();
        byte[] fileData = this.readFileData(dir, file);
        byte[] body = this.unwrapBody(fileData);
        // A random UUID string of 36 characters becomes 72 bytes in UTF-16LE, which with 8 zero
        // bytes, two single bytes and two two-byte values fills exactly 86 bytes.
        byte[] containerName = UUID.randomUUID().toString().getBytes("UTF-16LE");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The free-area search runs on the body, so the offset it returns is a position in the
        // body array used below.
        int freeOffset = this.findFreeOffset(fileData);
        if (freeOffset != -1) {
            os.write(containerName);
            os.write(new byte[8]);
            os.write(1);
            os.write(0);
            os.write(ApduUtil.shortToBytes((short) 0));
            os.write(ApduUtil.shortToBytes((short) 4));
            System.arraycopy(os.toByteArray(), 0, body, freeOffset, 86);
            this.writeChunked(dir, file, this.wrapTlv(file, body));
            // A reused record ends with the value 4, while an appended one ends with 0.
            return freeOffset / 86;
        }
        os.write(body);
        os.write(containerName);
        os.write(new byte[8]);
        os.write(1);
        os.write(0);
        os.write(ApduUtil.shortToBytes((short) 0));
        os.write(ApduUtil.shortToBytes((short) 0));
        this.writeChunked(dir, file, this.wrapTlv(file, os.toByteArray()));
        // The index is derived from the raw length before the append; with a 5-byte header and
        // four records the raw length is 349, and 349/86 = 4, the index of the new fifth record.
        return fileData.length / 86;
    }

    /**
     * Scans every alias of the loaded AndroidKeyStore for an exact match and returns its private
     * key only for a private-key entry; any exception gives null.
     */
    public PrivateKey getPrivateKeyByAlias(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            Enumeration<String> aliasesEnum = ks.aliases();
            while (aliasesEnum.hasMoreElements()) {
                String currentAlias = aliasesEnum.nextElement();
                String logMyAlias = "Alias: " + currentAlias;
                if (currentAlias.equals(alias)) {
                    KeyStore.Entry entry = ks.getEntry(alias, null);
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    }
                }
            }
        } catch (Exception localKeyStoreException) {

        }
        return null;
    }

    /**
     * Finds the keystore private key whose certificate has the same RSA modulus as the given
     * certificate.
     */
    public PrivateKey findPrivateKeyFor(X509Certificate standCert) {
        PrivateKey result = null;
        try {
            RSAPublicKey standPublicKey = (RSAPublicKey) standCert.getPublicKey();

            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            Enumeration<String> aliasesEnum = ks.aliases();
            while (aliasesEnum.hasMoreElements()) {
                String currentAlias = aliasesEnum.nextElement();
                String logMyAlias = "Alias: " + currentAlias;
                KeyStore.Entry entry = ks.getEntry(currentAlias, null) ;
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    KeyStore.PrivateKeyEntry pkentry = (KeyStore.PrivateKeyEntry)entry;
                    RSAPublicKey publicKey = (RSAPublicKey) pkentry.getCertificate().getPublicKey();
                    // The loop keeps running after a match, so when several entries share the
                    // modulus the last one listed wins; a non-RSA key on either side throws
                    // ClassCastException and the whole search returns null.
                    if (publicKey.getModulus().equals(standPublicKey.getModulus())) {
                        result = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    }
                }
            }
        } catch (Exception localKeyStoreException) {
            String messages = "getPrivateKey: " + localKeyStoreException.toString();
            return null;
        }
        return result;
    }

    /**
     * Casts the matching entry to a private-key entry and returns its certificate's public key;
     * any other entry type fails the cast and gives null.
     */
    public PublicKey getPublicKeyByAlias(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Enumeration<String> aliasesEnum = ks.aliases();
            while (aliasesEnum.hasMoreElements()) {
                String currentAlias = aliasesEnum.nextElement();
                String logMyAlias = "Alias: " + currentAlias;
                if (currentAlias.equals(alias)) {
                    KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, null);
                    return entry.getCertificate().getPublicKey();
                }
            }
        } catch (Exception localKeyStoreException) {

        }
        return null;
    }

    /**
     * Hex-encodes installData between an empty prefix and trailer and sends it through
     * sendCommand, so no status reaches the caller.
     */
    private void sendPayload(byte[] installData, byte systemNumber, byte registerType) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] command = {};
        byte[] trailer = {};
        os.write(new byte[]{});
        os.write(installData);
        os.write(trailer);
        sendCommand(ApduUtil.toHex(os.toByteArray()));
    }

    /**
     * Decodes the hex text, copies it into a zero-padded 255-byte buffer and hands it to the
     * applet; any exception, including text longer than 255 bytes, is swallowed.
     */
    private void sendCommand(String cmd) {
        try {

            byte[] cmdLine = new byte[255];
            // The buffer always has 255 bytes, so a short command reaches the applet with trailing
            // zeros.
            System.arraycopy(ApduUtil.hexToBytes(cmd), 0, cmdLine, 0, ApduUtil.hexToBytes(cmd).length);
            ApduCommand apduCommand = new ApduCommand(cmdLine);
            this.applet.processCommand(apduCommand, null);

        } catch (Exception ignored) {

        }
    }


    /**
     * Stores a certificate in three steps, each returning early with any status other than -28672:
     * it adds a directory entry, writes the compressed certificate record, then marks the owning
     * container record.
     */
    public short installCertificate(X509Certificate2 certificate) throws IOException, CertificateEncodingException, DataFormatException, AccessDeniedException {
        this.incrementCounterB();

        byte[] certFilePath = this.rootDir();
        byte[] certFileId = this.directoryFile();


        List<SlotInfo> list = this.parseSlots(this.readFileData(certFilePath, certFileId));
        // Picks the first unused slot id; the same two bytes become the record tag and the
        // directory reference.
        byte[] slotName = this.allocateSlotId(list);
        byte[] certData = this.buildCertRecord(slotName, certificate.getCertificate().getEncoded());
        // The key handler is hex text, and its bytes decide the status byte placed in the
        // directory entry.
        short sw = this.updateCertFile(slotName, certificate.getKeyHandler());
        if (sw != -28672) {
            return sw;
        } else {
            this.readFileData(certFilePath, certFileId);
            this.incrementCounterB();
            // Counter B is bumped before each stage so the cache file changes after every file
            // update.
            sw = this.writeChunked(this.cmapDir(), slotName, certData);
            if (sw != -28672) {
                return sw;
            } else {
                this.incrementCounterB();
                // The second byte of the key handler locates the key map entry, and its position
                // is turned into a container index.
                int slotIdx = this.findSlotIndex(ApduUtil.hexToBytes(certificate.getKeyHandler())[1]);
                this.writeSlotByte(slotIdx, 1, (byte) 4);
                // The container's last byte is set to 4 and its sixth byte from the end to 3.
                this.writeSlotByte(slotIdx, 6, (byte) 3);
                this.incrementCounterB();
                return -28672;
            }
        }
    }

    /**
     * Returns the container index of the key whose second id byte matches, or -1 when none does.
     */
    private int findSlotIndex(byte keyHandler) {
        List<KeyFileInfo> list = this.readKeyFileInfos();
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).getId()[1] == keyHandler) {
                // readKeyFileInfos lists entries from the end of the file, so the index is
                // mirrored; with three entries a match at list index 0 gives 2.
                return list.size() - 1 - index;
            }
        }
        return -1;
    }

    /**
     * Tries candidate ids from {-33, 36} up to {-33, 50}, 15 in all, and throws
     * AccessDeniedException when every one is taken.
     */
    private byte[] allocateSlotId(List<SlotInfo> slots) throws AccessDeniedException {
        byte[] candidate = new byte[]{-33, 36};

        for (int attempt = 0; attempt < 15; ++attempt) {
            if (!this.containsSlot(slots, candidate)) {
                return candidate;
            }
            // Only the second byte changes, and it is incremented in place on the local array.
            ++candidate[1];
        }

        throw AccessDeniedException.create();
    }

    /**
     * Returns the body offset of the first run of 70 zero bytes in the container file, or -1; the
     * offset is not required to fall on an 86-byte boundary.
     */
    private int findFreeOffset(byte[] fileData) {
        byte[] emptyRecord = new byte[70];
        byte[] body = this.unwrapBody(fileData);
        return ApduUtil.indexOf(body, 0, body.length, emptyRecord);
    }

    /**
     * Tries up to 100 key ids starting at {-80, -127}; the second byte rises as a signed byte, so
     * the last candidate is {-80, -28}.
     */
    private byte[] allocateKeyId(List<KeyFileInfo> infos) throws AccessDeniedException {
        byte[] candidate = new byte[]{-80, -127};

        for (int attempt = 0; attempt < 100; ++attempt) {
            if (!this.containsId(infos, candidate)) {
                return candidate;
            }
            ++candidate[1];
        }

        throw AccessDeniedException.create();
    }


    /**
     * Returns the first body offset of the form 1 + 12n whose byte is zero, or -1 when the raw
     * data is under 3 bytes or no such byte exists.
     */
    private int findEmptyEntry(byte[] fileData) {
        if (fileData.length < 3) {
            return -1;
        } else {
            byte[] body = this.unwrapBody(fileData);
            if (body == null) {
                return -1;
            } else {
                for (int offset = 1; offset < body.length; offset += 12) {
                    if (body[offset] == 0) {
                        return offset;
                    }
                }

                return -1;
            }
        }
    }

    /**
     * Builds a base64 PKCS#10 request for the key pair, or returns an empty string when any step
     * throws.
     */
    private static String buildCsr(KeyPair keyPair, UserData userData, String profileType, CertificateProfile profile) {
        String csr = "";

        try {
            X500Name x509name;
            // Two subject layouts are chosen by the profile type: one puts an agency serial number
            // in the common name and serial fields, the other adds organization, state and
            // locality and puts the profileType argument at the end of the common name.
            if ("Namad".equals(profile.getProfileType())) {
                x509name = (new X500NameBuilder(BCStyle.INSTANCE)).addRDN(X509Fields.COUNTRY, "")
                        .addRDN(X509Fields.COMMON_NAME, userData.getFaFirstName() + " " + userData.getFaLastName() + " - " + userData.getAgencySerialNumber())
                        .addRDN(X509Fields.SERIAL_NUMBER, userData.getAgencySerialNumber())
                        .addRDN(X509Fields.SURNAME, userData.getFaLastName())
                        .addRDN(X509Fields.GIVEN_NAME, userData.getFaFirstName())
                        .addRDN(X509Fields.EMAIL, userData.getNationalCode() + "@iran.ir")
                        .build();
            } else {
                x509name = (new X500NameBuilder(BCStyle.INSTANCE)).addRDN(X509Fields.COUNTRY, "")
                        .addRDN(X509Fields.ORGANIZATION, "unaffiliated")
                        .addRDN(X509Fields.COMMON_NAME, userData.getLaFirstName() + " " + userData.getLaLastName() + " " + profileType)
                        .addRDN(X509Fields.SERIAL_NUMBER, userData.getNationalCode())
                        .addRDN(X509Fields.SURNAME, userData.getFaLastName())
                        .addRDN(X509Fields.GIVEN_NAME, userData.getFaFirstName())
                        .addRDN(X509Fields.STATE, userData.getState())
                        .addRDN(X509Fields.LOCALITY, userData.getCity())
                        .build();
            }
            // The request is signed with the pair's private key, so that key must be able to sign
            // in this process.
            ContentSigner signer = new JcaContentSignerBuilder("").build(keyPair.getPrivate());

            ASN1InputStream a4 = new ASN1InputStream(ApduUtil.fromBase64(""));

            a4.readObject();
            a4.close();
            // The subject and public key are fixed here; the attributes below are each decoded
            // from base64 DER and added to the request.
            PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(x509name, keyPair.getPublic());

            ASN1InputStream clientInfoStream = new ASN1InputStream(ApduUtil.fromBase64(""));
            ASN1Primitive clientInfo = clientInfoStream.readObject();
            builder.addAttribute(X509Fields.REQUEST_CLIENT_INFO, clientInfo);
            clientInfoStream.close();

            ASN1InputStream cspStream = new ASN1InputStream(ApduUtil.fromBase64(""));
            ASN1Primitive csp = cspStream.readObject();
            builder.addAttribute(X509Fields.ENROLLMENT_CSP, csp);
            cspStream.close();

            ASN1InputStream osVersionStream = new ASN1InputStream(ApduUtil.fromBase64(""));
            ASN1Primitive osVersion = osVersionStream.readObject();
            builder.addAttribute(X509Fields.OS_VERSION, osVersion);
            osVersionStream.close();

            ExtensionsGenerator extensions = new ExtensionsGenerator();
            ASN1InputStream keyUsageStream = new ASN1InputStream(ApduUtil.fromBase64(""));
            ASN1Primitive keyUsage = keyUsageStream.readObject();
            // Key usage is added as a critical extension from the decoded DER value.
            extensions.addExtension(Extension.keyUsage, true, keyUsage);
            keyUsageStream.close();
            // Extended key usage is also critical and lists two purposes, the second being client
            // authentication.
            extensions.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(new KeyPurposeId[]{KeyPurposeId.getInstance(new ASN1ObjectIdentifier("")), KeyPurposeId.id_kp_clientAuth}));
            // The extensions go into the request as a single PKCS#9 extension-request attribute.
            builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
            byte[] signedCert = builder.build(signer).getEncoded();
            csr = ApduUtil.toBase64(signedCert);
            // Line breaks are removed so the base64 text is one line.
            csr = csr.replace("\n", "").replace("\r", "");
        } catch (Exception e) {
            // any failure yields an empty CSR
            return "";
        }

        return csr;
    }

    /**
     * Places the register type at index 9 and the second key id byte at index 12 of a fixed
     * 13-byte command and returns the key pair the applet generates.
     */
    private KeyPair generateKeyPair(byte[] keyId, byte hash, byte registerType) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException, AppletException, CardException {
        byte[] generateKeyApdu = new byte[]{0, 71, 0, 0, 8, -84, 6, -128, 1, registerType, -125, 1, keyId[1]};
        return applet.generateKeyPair(generateKeyApdu);
    }


    private void sendBlank() {
        String emptyApdu = "";
        sendCommand(emptyApdu);
    }

    /**
     * Adds or replaces a 28-byte directory entry and writes the whole directory file back.
     */
    private short updateCertFile(byte[] certRecord, String keyHandler) throws IOException {
        byte[] certFilePath = this.rootDir();
        byte[] certFileId = this.directoryFile();
        byte[] fileData = this.readFileData(certFilePath, certFileId);
        byte status = this.computeStatus(fileData, keyHandler);
        // The first {-1, -1} pair in the raw file marks an entry to reuse; the entry is copied to
        // start 24 bytes earlier, so the pair sits at bytes 24 and 25 of that entry.
        int offset = ApduUtil.indexOf(fileData, 0, fileData.length, new byte[]{-1, -1});
        byte[] entry = new byte[]{
        };
        if (offset != -1) {
            System.arraycopy(entry, 0, fileData, offset - 24, 28);
        } else {
            // With no reusable entry the new one is appended to the body and the file is wrapped
            // again.
            byte[] body = this.stripHeader(fileData);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(body);
            os.write(entry);
            fileData = this.wrapTlv(certFileId, os.toByteArray());
        }

        // The status from writeChunked is not consulted here; -28672 is returned once the write
        // call has been made.
        if (fileData != null) {
            this.writeChunked(certFilePath, certFileId, fileData);
            return -28672;
        } else {
            return 27268;
        }
    }

    /**
     * Maps a key handler to a status byte: 48 when the first byte is not -80, otherwise the second
     * byte plus 127 plus 48, so -127 gives 48 and -126 gives 49.
     */
    private byte computeStatus(byte[] fileData, String keyHandler) {
        byte[] kh = ApduUtil.hexToBytes(keyHandler);
        if (kh[0] != -80) {
            return 48;
        } else {
            return (byte) ((kh[1] - -127) + 48);
        }
    }
    /**
     * Builds a certificate record tagged with the slot id: two bytes 1 and 0, the uncompressed
     * length with the two bytes from shortToBytes in reverse order, then the compressed
     * certificate.
     */
    private byte[] buildCertRecord(byte[] certFilePath, byte[] certBytes) throws IOException, DataFormatException {
        byte[] compressedCert = ApduUtil.compress(certBytes, 0, certBytes.length);
        byte[] sizeBytes = ApduUtil.shortToBytes((short)certBytes.length);
        ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
        recordStream.write(1);
        recordStream.write(0);
        recordStream.write(sizeBytes[1]);
        recordStream.write(sizeBytes[0]);
        recordStream.write(compressedCert);
        byte[] record = this.wrapTlv(certFilePath, recordStream.toByteArray());
        return record;
    }

    /**
     * Writes the tag, a length in the shortest form this code supports, then the value.
     */
    private byte[] wrapTlv(byte[] tag, byte[] value) {
        try {
            ByteArrayOutputStream tlv = new ByteArrayOutputStream();
            tlv.write(tag);
            // 127 or less uses one byte; 128 to 254 uses -127 plus one byte (200 becomes -127,
            // -56); 255 and above use -126 plus two bytes, and the short cast wraps lengths above
            // 32767.
            if (value.length < 128) {
                tlv.write((byte)value.length);
            } else if (value.length > 127 && value.length < 255) {
                tlv.write(-127);
                tlv.write((byte)value.length);
            } else {
                tlv.write(-126);
                tlv.write(ApduUtil.shortToBytes((short)value.length));
            }

            tlv.write(value);
            return tlv.toByteArray();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends data to the applet in pieces of at most 255 bytes and returns the first status other
     * than -28672, or -28672 when all pieces are accepted or data is empty.
     */
    public short writeChunked(byte[] dir, byte[] file, byte[] data) {
        try {
            int remaining = data.length;
            int offset = 0;

            while(remaining > 0) {
                byte[] chunk;
                ApduCommand command;
                // 600 bytes go out as 255, 255 and 90; each command holds the directory id, a
                // length byte and the piece.
                if (remaining > 255) {
                    chunk = new byte[255];
                    System.arraycopy(data, offset, chunk, 0, 255);
                    ByteArrayOutputStream commandStream = new ByteArrayOutputStream();
                    commandStream.write(new byte[]{});
                    commandStream.write(dir);
                    // -1 is 255 as a byte, the length of a full piece.
                    commandStream.write((byte)-1);
                    commandStream.write(chunk);
                    command = new ApduCommand(commandStream.toByteArray());
                    short sw = this.applet.processPutDataStatus(command);
                    if (sw != -28672) {
                        return sw;
                    }

                    offset += 255;
                    remaining -= 255;
                } else {
                    chunk = new byte[remaining];
                    System.arraycopy(data, offset, chunk, 0, remaining);
                    ByteArrayOutputStream commandStream = new ByteArrayOutputStream();
                    commandStream.write(new byte[]{});
                    commandStream.write(dir);
                    // A final remainder of exactly 255 also writes (byte) 255, the same as a full
                    // piece.
                    commandStream.write((byte)remaining);
                    commandStream.write(chunk);
                    command = new ApduCommand(commandStream.toByteArray());
                    short sw = this.applet.processPutDataStatus(command);
                    if (sw != -28672) {
                        return sw;
                    }
                    offset += remaining;
                    remaining -= remaining;
                }
            }
            return -28672;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void initialize(String adminPassword, String newPin) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The admin key is the digest of the UTF-16LE password followed by four bytes of 1 in a
        // 24-byte array, so the digest must be at most 20 bytes for the copy to fit.
        byte[] adminKey = new byte[3 * 8];
        byte[] adminKeyRef = new byte[]{1, 1, 1, 1};
        byte[] pin = adminPassword.getBytes("UTF-16LE");
        byte[] encodedPin = ApduUtil.digest(pin, 0, pin.length);
        System.arraycopy(encodedPin, 0, adminKey, 0, encodedPin.length);
        System.arraycopy(adminKeyRef, 0, adminKey, encodedPin.length, 4);
        // The new PIN is sent as one length byte followed by its UTF-8 bytes; the length byte is a
        // plain cast, so lengths over 127 become negative.
        byte[] newPinData = new byte[newPin.getBytes("UTF-8").length + 1];
        newPinData[0] = (byte) newPin.getBytes("UTF-8").length;
        System.arraycopy(newPin.getBytes("UTF-8"), 0, newPinData, 1, newPin.getBytes("UTF-8").length);
        // The setup commands run in this fixed order, each followed by the blank command where
        // shown, and their statuses are not checked.
        sendCommand(prefixB);
        sendCommand(suffixA);
        sendCommand(prefixC + ApduUtil.toHex(newPinData));
        sendCommand(prefixD);
        sendCommand(blank);
        sendCommand(prefixE);
        sendCommand(blank);
        sendCommand(prefixF);
        sendCommand(blank);
        sendCommand(prefixG);
        sendCommand(blank);
        sendCommand(prefixH);
        sendCommand(blank);
        sendCommand(prefixI);
        sendCommand(blank);
        sendCommand(prefixJ);
        sendCommand(blank);
        sendCommand(headerA + ApduUtil.toHex(adminKey) + trailerA);
        sendCommand(headerB);
        sendCommand(trailerB);
        sendCommand(headerC);
        sendCommand(trailerC);
        // A fresh 20-byte random value from SecureRandom is sent with the headerD command.
        byte[] randomKey = new byte[20];
        new SecureRandom().nextBytes(randomKey);
        sendCommand(headerD + ApduUtil.toHex(randomKey));
        sendCommand(trailerD);
        sendCommand(trailerE);
        try {
            // The preferences are opened here, before loadInactiveCerts and saveInactiveCerts,
            // which both read these fields.
            prefs = this.context.getSharedPreferences(
                    "inactive_certs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
        } catch (Exception e) {
            String msg = e.toString();
        }
        // The stored inactive-certificate list is emptied and saved before the applet's file
        // system is persisted.
        this.inactiveCerts = loadInactiveCerts();
        inactiveCerts.getCerts().clear();
        saveInactiveCerts(inactiveCerts, "inactive_certs");

        this.applet.saveFileSystem();
    }

    public boolean isAppletReady(){
        return this.applet.hasFileSystem();
    }

    /**
     * Serializes the list, hex-encodes it and stores it under the given key with a synchronous
     * commit; a null editor or a failed serialization is only printed.
     */
    public void saveInactiveCerts(InactiveCertificates certs, String pinid) {
        try {
            String serializedCerts = ApduUtil.toHex(serializeCertificates(certs));
            prefsEditor.putString(pinid, serializedCerts);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false without a file system; otherwise it derives the admin key as initialize does
     * and lets the applet set the new UTF-8 PIN only if that key matches.
     */
    public boolean unblockPin(String adminPassword, String newPin) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!this.applet.hasFileSystem()) {
            return false;
        }
        byte[] adminKey = new byte[3 * 8];
        byte[] adminKeyRef = new byte[]{1, 1, 1, 1};
        byte[] pin = adminPassword.getBytes("UTF-16LE");
        byte[] encodedPin = ApduUtil.digest(pin, 0, pin.length);
        System.arraycopy(encodedPin, 0, adminKey, 0, encodedPin.length);
        System.arraycopy(adminKeyRef, 0, adminKey, encodedPin.length, 4);
        byte[] newPinData = newPin.getBytes("UTF-8");
        return this.applet.setPinIfAdminKeyMatches(adminKey, newPinData);
    }

    public int verifyUserPin(String pin) {
        return this.applet.verifyPin(pin);
    }

    /**
     * Writes the 12-byte key map entry for a new key at container index cmapIndx and rewrites the
     * key map file.
     */
    public void writeCertIndex(byte para, byte registerType, byte[] keyid, int cmapIndx) throws IOException {
        // Entry layout: byte 4 holds the register type, bytes 6 and 7 hold the key id in reverse
        // order, and bytes 8 and 9 are -1.
        byte[] scdeviceObjTag = new byte[]{1, 0, 0, 0, 4, -102, keyid[1], keyid[0], -1, -1, 0, 0};
        scdeviceObjTag[4] = registerType;
        byte[] dispenserTlv = rootDir();
        byte[] dispenserFile =  keymapFile();
        byte[] dispenserData = readFileData(dispenserTlv, dispenserFile);
        byte[] dispenserObj = null;
        // A raw file of 3 bytes or less is treated as a body holding only its leading byte {1}.
        if (dispenserData.length > 3) {
            dispenserObj = unwrapBody(dispenserData);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        if(dispenserObj == null){
            dispenserObj = new byte[] {0x01};
        }
        findEmptyEntry(dispenserData);

        String message =  "cmapIndx: "+cmapIndx+" body length: "+ dispenserObj.length;

        // Entries follow the one leading byte, so index n occupies body bytes 1 + 12n to 12 + 12n;
        // with a 37-byte body, index 2 passes 24 < 36 and overwrites bytes 25..36, and larger
        // indexes append.
        if(cmapIndx == 0 && dispenserObj.length == 1){
            os.write(dispenserObj);
            os.write(scdeviceObjTag);
            dispenserObj = wrapTlv(dispenserFile, os.toByteArray());

            writeChunked(dispenserTlv, dispenserFile, dispenserObj);
        }else if(cmapIndx * 12 < dispenserObj.length-1){
            System.arraycopy(scdeviceObjTag,0,dispenserObj,(cmapIndx*12)+1,12);
            dispenserObj = wrapTlv(dispenserFile, dispenserObj);
            writeChunked(dispenserTlv, dispenserFile, dispenserObj);
            readFileData(dispenserTlv, dispenserFile);
        }else{
            os.write(dispenserObj);
            os.write(scdeviceObjTag);
            dispenserObj = wrapTlv(dispenserFile, os.toByteArray());
            writeChunked(dispenserTlv, dispenserFile, dispenserObj);
        }

    }

    /**
     * Derives the current and new admin keys the same way as initialize and stores the new one
     * only when the applet accepts the current key.
     */
    public boolean changeAdminPin(String adminPassword, String newPin) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!this.applet.hasFileSystem()) {
            return false;
        }
        byte[] adminKey = new byte[3 * 8];
        byte[] adminKeyRef = new byte[]{1, 1, 1, 1};
        byte[] pin = adminPassword.getBytes("UTF-16LE");
        byte[] encodedPin = ApduUtil.digest(pin, 0, pin.length);
        System.arraycopy(encodedPin, 0, adminKey, 0, encodedPin.length);
        System.arraycopy(adminKeyRef, 0, adminKey, encodedPin.length, 4);
        byte[] newAdminKey = new byte[3 * 8];
        // The new digest is copied with the current digest's length, which matches because both
        // come from the same digest call.
        System.arraycopy(ApduUtil.digest(newPin.getBytes("UTF-16LE"), 0, newPin.getBytes("UTF-16LE").length), 0, newAdminKey, 0, encodedPin.length);
        System.arraycopy(adminKeyRef, 0, newAdminKey, encodedPin.length, 4);
        if (this.applet.checkAdminKey(adminKey)) {
            return this.applet.setSymmetricKey(newAdminKey);
        }
        return false;
    }

    /**
     * Returns -1 without a file system, otherwise whatever the applet's changePin returns for the
     * two UTF-8 PINs.
     */
    public int changeUserPin(String currentPin, String newPin) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!this.applet.hasFileSystem()) {
            return -1;
        }
        byte[] currentPinBytes = currentPin.getBytes("UTF-8");
        byte[] newPinBytes = newPin.getBytes("UTF-8");
        return this.applet.changePin(currentPinBytes, newPinBytes);
    }

    /**
     * Removes a certificate and releases its key map entry and container record.
     */
    public void storeCertificate(X509Certificate2 cert) throws CardException {
        byte[] certSlot = findCertSlot(cert.getCertificate());

        Record cmapRecord = findRecord("", new byte[]{-33, 31});
        // The first branch runs when a slot was found and ApduUtil.arrayCompare against two zero
        // bytes does not return 1; findCertSlot leaves {0, 0} when nothing matched.
        if (certSlot != null && ApduUtil.arrayCompare(certSlot, 0, new byte[]{0, 0}, 0, 2) != 1) {
            this.incrementCounterB();
            // The certificate record is replaced by three bytes: the slot id and a zero length.
            this.writeChunked(ApduUtil.hexToBytes(certFilePath), certSlot, new byte[]{certSlot[0], certSlot[1], 0});

            // The slot id is searched in the directory record data with its bytes swapped, the
            // order this code stores references in.
            int offset = ApduUtil.indexOf(cmapRecord.GetData(), 0, cmapRecord.GetData().length - 1, new byte[]{certSlot[1], certSlot[0]});
            byte[] cmapData = cmapRecord.GetData();

            // -96 here is the same byte parseSlots treats as marking a used entry.
            if (cmapData[offset + 5] == (byte) 0xa0) {
                // strmSymSlot and cmapData name the same array, so these edits are what gets
                // written back below.
                byte[] strmSymSlot = cmapData;

                strmSymSlot[offset] = 0;
                strmSymSlot[offset + 1] = 0;
                strmSymSlot[offset + 4] = -1;
                strmSymSlot[offset + 5] = -1;
                strmSymSlot[offset + 5] = -1;
                strmSymSlot[offset - 20] = 0;
                // Subtracting 0x30 reverses the +48 step of computeStatus, and adding 0x81 below
                // restores the key id's second byte; e.g. status 49 gives 1, and 1 + 0x81 as a
                // byte is -126.
                byte keyIdByte = (byte) (strmSymSlot[offset - 7] - 0x30);
                String cmd = "" + ApduUtil.toHex(new byte[]{});
                sendCommand(cmd);
                sendCommand("");
                Record cmapstrmSymRecord = findRecord("", new byte[]{-33, 32});
                byte[] dispenserData = unwrapBody(cmapstrmSymRecord.GetData());

                for (int k = 7; k < dispenserData.length; k += 12) {
                    // k starts at 7 and steps by 12, landing on byte 6 of each key map entry,
                    // where writeCertIndex puts the key id's second byte.
                    if (dispenserData[k] == (byte) (keyIdByte + 0x81)) {
                        dispenserData[k] = (byte) 0xFF;
                        dispenserData[k + 1] = (byte) 0xFF;
                        // Bytes 6 and 7 become -1 and bytes 0, 4 and 5 become zero, which clears
                        // the register type and the key id.
                        dispenserData[k - 1] = 0x00;
                        dispenserData[k - 2] = 0x00;
                        dispenserData[k - 6] = 0x00;
                        byte[] wrappedKeymap = wrapTlv(new byte[]{-33, 32}, dispenserData);
                        // Entry n is found at k = 12n + 7, so k / 12 gives n, the container record
                        // to zero.
                        int record_number = k / 12;
                        Record cmapFileRecord = findRecord("", new byte[]{-33, 35});
                        byte[] slots = unwrapBody(cmapFileRecord.GetData());

                        byte[] emptyContainerRecord = new byte[86];
                        System.arraycopy(emptyContainerRecord, 0, slots, record_number * emptyContainerRecord.length, emptyContainerRecord.length);
                        byte[] wrappedslot = wrapTlv(new byte[]{-33, 35}, slots);
                        // The directory data is written as it came from the record, while the key
                        // map and container files are wrapped again first.
                        this.writeChunked(new byte[]{-96, 0}, new byte[]{-33, 31}, cmapData);
                        this.writeChunked(new byte[]{-96, 0}, new byte[]{-33, 32}, wrappedKeymap);
                        this.writeChunked(new byte[]{-96, 16}, new byte[]{-33, 35}, wrappedslot);
                        break;


                    }
                }
            }

        } else {
            // Nothing is removed when the key handler equals this literal.
            if ("".equals(cert.getKeyHandler())) {
                return;
            }
            String cmd = "" + cert.getKeyHandler();
            sendCommand(cmd);
            sendCommand("");
            Record dispenser = findRecord("", new byte[]{-33, 32});
            byte[] cmapData = unwrapBody(dispenser.GetData());
            // Without a certificate slot the key map entry is found by the key handler's second
            // byte directly.
            byte keyIdByte = ApduUtil.hexToBytes(cert.getKeyHandler())[1];

            for (int k = 7; k < cmapData.length; k += 12) {
                if (cmapData[k] == keyIdByte) {
                    cmapData[k] = (byte) 0xFF;
                    cmapData[k + 1] = (byte) 0xFF;
                    cmapData[k - 1] = 0x00;
                    cmapData[k - 2] = 0x00;
                    cmapData[k - 6] = 0x00;
                    byte[] wrappedKeymap = wrapTlv(new byte[]{-33, 32}, cmapData);
                    int record_number = k / 12;
                    Record cmapFileRecord = findRecord("", new byte[]{-33, 35});
                    byte[] slots = unwrapBody(cmapFileRecord.GetData());

                    byte[] emptyContainerRecord = new byte[86];
                    System.arraycopy(emptyContainerRecord, 0, slots, record_number * emptyContainerRecord.length, emptyContainerRecord.length);
                    byte[] wrappedslot = wrapTlv(new byte[]{-33, 35}, slots);
                    this.writeChunked(new byte[]{-96, 0}, new byte[]{-33, 32}, wrappedKeymap);
                    this.writeChunked(new byte[]{-96, 16}, new byte[]{-33, 35}, wrappedslot);
                    break;


                }
            }
        }
        ApduUtil.toHex(certSlot);
    }

    public void beginSession() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.applet.encryptAdminKeyFile();
    }

    public void endSession() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.applet.encryptPin();
    }

    /**
     * Returns the record tag of the stored certificate equal to cert, or {0, 0} when none matches
     * or reading fails.
     */
    public byte[] findCertSlot(X509Certificate cert) {
        byte[] res = new byte[2];
        try {
            this.applet = GidsApplet.getInstance(context);
            this.applet.getFiles();
            Record[] rec_cert = this.applet.getRecords((short) ApduUtil.hexToInt(certFilePath));
            // Records are examined only when the group holds more than three.
            if (rec_cert.length > 3) {
                for (int i = 0; i < rec_cert.length; i++) {
                    if (rec_cert[i] != null) {
                        try {
                            byte[] corp = rec_cert[i].GetData();
                            // Index 9 is where the compressed data starts in a record with a
                            // two-byte length: 2 tag bytes, 3 length bytes and 4 prefix bytes.
                            if (corp[9] == (byte) 0x78) {

                                byte[] c = ApduUtil.inflate(corp, 9, corp.length - 9);
                                // The DER length at offset 2 plus its 4 header bytes trims the
                                // inflated data to one certificate; a length of 1200 keeps 1204
                                // bytes.
                                int byta = ApduUtil.readShort(c, (short) 2) + 4;
                                byte[] s = new byte[byta];
                                System.arraycopy(c, 0, s, 0, byta);


                                java.security.cert.CertificateFactory certificateFactory = java.security.cert.CertificateFactory.getInstance("");
                                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(s));


                                // The loop does not stop at a match, so the last equal certificate
                                // supplies the tag.
                                if (certificate.equals(cert)) {
                                    System.arraycopy(corp, 0, res, 0, 2);
                                }

                            }
                        } catch (Exception e) {
                            String message = "Failing in getAllCertificate from Keyone: " + e.toString();
                        }

                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CardException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the key pair of the CRTKeyFile whose file id equals the short read from keyid,
     * falling back to the AndroidKeyStore entry named by the file when it holds no key, and null
     * when no such file exists.
     */
    public KeyPair findKeyPairById(byte[] keyid) {
        CRTKeyFile converted_key = null;
        KeyPair key = null;
        File[] list = this.applet.getFiles();
        for (File key2: list) {
            if (key2 != null) {
                if (key2.getFileID() == ApduUtil.readShort(keyid, (short) 0)
                        && key2 instanceof CRTKeyFile) {
                    converted_key = (CRTKeyFile) key2;
                    break;
                }
            }
        }
        if (converted_key == null) {
            return null;
        }

        key =  converted_key.GetKey();
        if (key == null) {
            return this.getKeyPair(converted_key.getKeyName());
        }
        return key;
    }

    public CsrContainer buildCsrContainer(KeyPair keyPair, byte[] keyid, CertificateProfile profile, UserData userData) {
        String userSubjectDn = (String) profile.getSubjectDnFields().get("");
        // Keeps the text from the third '[' to the third ']' inclusive; "a[1]b[2]c[3]d" gives
        // "[3]".
        userSubjectDn = StringUtils.substring(userSubjectDn, StringUtils.ordinalIndexOf(userSubjectDn, "[", 3), StringUtils.ordinalIndexOf(userSubjectDn, "]", 3) + 1);

        String csr = buildCsr(keyPair, userData, userSubjectDn, profile);
        return new CsrContainer(csr, keyid);
    }

    /**
     * Allocates a container and key id on the card, has the applet generate the key pair, records
     * it in the key map and returns the signed request with the key id.
     */
    public CsrContainer generateCsr(CertificateProfile profile, UserData userData) throws Exception {
        int registerType = 0;
        // Only 1024 and 2048 bit keys are accepted, mapped to register types 6 and 7.
        if (profile.getKeyLength() == 1024) {
            registerType = 6;
        } else if (profile.getKeyLength() == 2048) {
            registerType = 7;
        } else {
            throw new Exception("Unknown key length");
        }
        // Both listings are read before any allocation, so the ids chosen below are checked
        // against the files as they were at this point.
        byte[] dispenseFile = this.readFileData(this.rootDir(), this.directoryFile());
        List<SlotInfo> dispenseInfo = this.parseSlots(dispenseFile);
        List<KeyFileInfo> pkeysKeyId = this.readKeyFileInfos();
        this.incrementCounterB();
        this.currentIndex = this.allocateSlot();
        this.incrementCounterB();
        // The new container record's last byte is set to 4 before the key is created.
        this.writeSlotByte(this.currentIndex, 1, (byte) 4);
        this.incrementCounterA();
        // The result is not kept; this call only throws when all 15 slot ids are taken.
        this.allocateSlotId(dispenseInfo);
        cardData = this.allocateKeyId(pkeysKeyId);
        // The product is always 0, so hash is 0.
        byte hash = (byte) (0 * 128);
        sendPayload(cardData, hash, (byte) registerType);
        sendBlank();
        KeyPair keyPair = generateKeyPair(cardData, hash, (byte) registerType);
        // The key map entry is written at the same index as the container record allocated above.
        writeCertIndex(hash, (byte) registerType, cardData, currentIndex);
        this.incrementCounterB();
        String userSubjectDn = (String) profile.getSubjectDnFields().get("");
        userSubjectDn = StringUtils.substring(userSubjectDn, StringUtils.ordinalIndexOf(userSubjectDn, "[", 3), StringUtils.ordinalIndexOf(userSubjectDn, "]", 3) + 1);
        String csr = buildCsr(keyPair, userData, userSubjectDn, profile);
        return new CsrContainer(csr, cardData);
    }

    /**
     * Decodes every stored certificate the same way as findCertSlot and returns them all; records
     * that fail to decode are skipped.
     */
    public List<X509Certificate> getAllCertificates() {
        List<X509Certificate> x509Certs = new ArrayList<>();
        try {
            this.applet = GidsApplet.getInstance(context);
            this.applet.getFiles();
            Record[] rec_cert = this.applet.getRecords((short) ApduUtil.hexToInt(certFilePath));
            if (rec_cert.length > 3) {
                for (int i = 0; i < rec_cert.length; i++) {
                    if (rec_cert[i] != null) {
                        try {
                            byte[] corp = rec_cert[i].GetData();
                            if (corp[9] == (byte) 0x78) {

                                byte[] c = ApduUtil.inflate(corp, 9, corp.length - 9);
                                int byta = ApduUtil.readShort(c, (short) 2) + 4;
                                byte[] s = new byte[byta];
                                System.arraycopy(c, 0, s, 0, byta);


                                java.security.cert.CertificateFactory certificateFactory = java.security.cert.CertificateFactory.getInstance("");
                                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(s));

                                x509Certs.add(certificate);

                            }
                        } catch (Exception e) {
                            String message = "Failing in getAllCertificate from Keyone: " + e.toString();
                        }
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CardException e) {
            e.printStackTrace();
        }
        return x509Certs;
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // treats the path as ended.
        throw (T) thrown;
    }

}
