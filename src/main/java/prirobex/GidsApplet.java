/*
 * Emulates a smart-card application on an Android device: processCommand takes one APDU at a time
 * from a TCPClient, dispatches on the INS byte to handlers for select, get and put data, PIN
 * handling, security environment, signing, deciphering, key generation and file management, and
 * answers through ResponseSender or the transmit manager's RAM buffer. Card state lives in a
 * GidsFileSystem and a GidsPINManager, which are Java-serialized, Base64-encoded and committed to
 * two SharedPreferences files after the commands that change them, and read back when the single
 * instance is built. A security-environment command must come before signing or deciphering,
 * because it fills the one-slot keyRefs and keyFiles arrays those operations read. RSA private
 * keys come either from the selected key file's in-memory pair or from AndroidKeyStore under the
 * alias the key file holds.
 */
package prirobex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;

import connection.TCPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import ir.co.quaberex.dastine.util.Util;

/**
 * One shared instance is kept in the static field instance; the constructor is private, so
 * getInstance is the only way in, and building the instance restores any state saved in
 * preferences.
 */
public class GidsApplet extends Application implements Serializable {

    /**
     * Used to open preferences, to switch the locale through Util and to build
     * KeyPairGeneratorSpec objects; each getInstance call replaces it.
     */
    private Context context;
    /**
     * Zero-length array used as a comparison operand and as the empty byte arguments when a fresh
     * GidsFileSystem is built.
     */
    public static final byte[] emptyBytes = new byte[0];
    /**
     * Created lazily by getInstance and then reused; later calls only swap its context.
     */
    private static GidsApplet instance = null;
    /**
     * Restored from the "PIN" preference in the constructor, or created fresh when that fails;
     * saved by savePinManager after PIN-changing calls.
     */
    private GidsPINManager pinManager = null;
    private int mode = 5;
    /**
     * Holds files, key files and the transmit manager that every buffer operation here goes
     * through; saved under the "GIDS_FILE_SYSTEM" preference key.
     */
    private GidsFileSystem fileSystem = null;
    /**
     * Handed to GidsFileSystem only when a new file system is built; handlers reach the buffers
     * through fileSystem.getTransmitManager() instead of this field.
     */
    private TransmitManager transmitManager = null;
    /**
     * The three RSA ciphers are created in the constructor and again in resetApplet;
     * performDecryptOperation picks one from the algorithm byte, and signing always uses
     * pkcs1Cipher.
     */
    private Cipher pkcs1Cipher = null;
    private Cipher oaepCipher = null;
    private Cipher rawRsaCipher = null;
    /**
     * Single slot that processSetSecurityEnvironment fills with the algorithm byte it parsed;
     * signing and deciphering branch on its high four bits.
     */
    private byte[] keyRefs;
    /**
     * Single slot holding the CRTKeyFile chosen by the last security-environment command; the
     * crypto paths cast it back to CRTKeyFile.
     */
    private Object[] keyFiles;
    /**
     * Preference file and editor for the serialized file system; opened in the constructor and
     * used by loadFileSystem and saveFileSystem.
     */
    SharedPreferences fileSystemPrefs;
    SharedPreferences.Editor fileSystemEditor;
    /**
     * Preference file and editor for the serialized PIN manager, used by loadPinManager and
     * savePinManager.
     */
    SharedPreferences pinPrefs;
    SharedPreferences.Editor pinEditor;

    /**
     * Routes a perform-security-operation command by its P1/P2 pair to signing or deciphering;
     * every other pair is refused with status 27270.
     */
    private void handleCryptoCommand(ApduCommand command, TCPClient tcpClient)
            throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] payload = command.getPayload();
        // Payload bytes follow the APDU header layout used throughout this class: CLA at 0, INS at
        // 1, P1 at 2, P2 at 3, Lc at 4 and command data from 5.
        byte p1 = payload[2];
        byte p2 = payload[3];
        if (p1 == -98 && p2 == -102) {
            // PSO: Digital Signature
            fileSystem.getTransmitManager().ClearRamBuffer();
            performPrivateKeyOperation(command, tcpClient);
        } else if (p1 == -128 && p2 == -122) {
            // PSO: Decipher
            performDecryptOperation(command, tcpClient);
        } else {
            ResponseSender.sendStatus((short) 27270, tcpClient);
        }
    }

    /**
     * PUT DATA with P1/P2 3F FF imports a key and needs external or mutual authentication; any
     * other P1/P2 goes to the file system and needs user authentication.
     */
    private void processPutDataCommand(ApduCommand command, TCPClient tcpClient) {
        try {
            byte[] payload = command.getPayload();
            byte p1 = payload[2];
            byte p2 = payload[3];
            // P2 is compared with -1 because 0xFF read as a signed Java byte is -1, and 63 is
            // 0x3F.
            if (p1 == 63 && p2 == -1 && !this.pinManager.CheckExternalOrMutualAuthentication()) {
                ResponseSender.sendStatus((short) 27010, tcpClient);
                return;
            }
            // The two checks are complementary, so exactly one authentication test applies to each
            // command, and both failures answer with 27010.
            if ((p1 != 63 || p2 != -1) && !this.pinManager.CheckUserAuthentication()) {
                ResponseSender.sendStatus((short) 27010, tcpClient);
                return;
            }
            // Only reached after the matching authentication check above has passed.
            if (p1 == 63 && p2 == -1) {
                importKeyFromFlash(command, tcpClient);
            } else {
                this.fileSystem.processPutData(command, tcpClient, this.pinManager);
            }
        } catch (Exception exc) {
            // a status word already ended the command, and the card state is saved after it
            if (!(exc instanceof StatusWordException)) throw sneakyThrow(exc);
        }
    }

    /**
     * Handles the terminate command: only P1 = P2 = 0 is accepted, and any other pair is answered
     * with 27270.
     */
    private void processLifecycleCommand(ApduCommand command, TCPClient tcpClient) {
        byte[] payload = command.getPayload();
        byte p1 = payload[2];
        byte p2 = payload[3];
        if (p1 == 0 && p2 == 0) {
            // Terminate card usage
            this.fileSystem.CheckPermission(this.pinManager, (byte) 32, tcpClient);
            this.fileSystem.setState(File.STATE_TERMINATED);
            // State is saved straight away, before the status is sent; processCommand calls
            // persistState again once this method returns normally.
            persistState();
            ResponseSender.sendStatus((short) -28672, tcpClient);
            return;
        }
        ResponseSender.sendStatus((short) 27270, tcpClient);

    }

    /**
     * Reverses saveFileSystem: Base64 text from preferences is decoded and deserialized into a
     * GidsFileSystem. Any failure, including a missing entry or a class mismatch, is rethrown
     * unchanged, and the constructor then builds an empty file system instead.
     */
    private void loadFileSystem() {
        try {
            byte[] thebuff = ApduUtil.fromBase64(this.fileSystemPrefs.getString("GIDS_FILE_SYSTEM", null));
            ByteArrayInputStream in = new ByteArrayInputStream(thebuff);
            this.fileSystem = (GidsFileSystem) new ObjectInputStream(in).readObject();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reverses savePinManager the same way; on failure the constructor falls back to a new
     * GidsPINManager.
     */
    private void loadPinManager() {
        try {
            byte[] thebuff = ApduUtil.fromBase64(this.pinPrefs.getString("PIN", null));
            ByteArrayInputStream in = new ByteArrayInputStream(thebuff);
            this.pinManager = (GidsPINManager) new ObjectInputStream(in).readObject();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Only RSA public keys produce a response; for any other key type the method returns without
     * sending anything.
     */
    private void sendPublicKey(ApduCommand command, PublicKey pub, TCPClient tcpClient)
            throws AppletException, AccessDeniedException {
        if (pub instanceof RSAPublicKey) {
            sendRsaPublicKeyTlv(command, (RSAPublicKey) pub, tcpClient);
        }
    }

    /**
     * Builds the public key template in the RAM buffer as tag 7F 49 containing tag 81 with the
     * modulus and tag 82 with the exponent, then sends it. Lengths under 128 bytes after 0x81, or
     * two bytes after 0x82, are chosen by key size. For a 2048-bit key the outer length is 256 + 9
     * = 265, counting 1 + 1 + 2 bytes of modulus tag and length, 256 modulus bytes, and 1 + 1 + 3
     * bytes of exponent tag, length and value.
     */
    private void sendRsaPublicKeyTlv(ApduCommand command, RSAPublicKey pub, TCPClient tcpClient) {
        // bitLength gives the modulus size in bits, so keySize / 8 is the modulus length in bytes;
        // the fixed length fields below match only when bigIntegerToBytes yields exactly that many
        // modulus bytes and three exponent bytes.
        short keySize = (short) pub.getModulus().bitLength();
        byte[] ram_bufer = this.fileSystem.getTransmitManager().GetRamBuffer();
        this.fileSystem.getTransmitManager().ClearRamBuffer();
        byte[] tmp_byte;
        // index is moved past each slot before the byte is written at index - 1, so it always
        // points at the next free byte; after the first tag byte it is 1.
        short index = (short) (0 + 1);
        ram_bufer[0] = Byte.MAX_VALUE;
        index = (short) (index + 1);
        ram_bufer[index - 1] = (byte) 73;
        // Below 2048 bits one length byte follows 0x81; for a 1024-bit key that byte is 128 + 8 =
        // 136, which fits in one byte as 0x88.
        if (keySize < (short) 2048) {
            index = (short) (index + 1);
            ram_bufer[index - 1] = (byte) -127;
            index = (short) (index + 1);
            ram_bufer[index - 1] = (byte) ((keySize / 8) + 8);
        } else {
            index = (short) (index + 1);
            ram_bufer[index - 1] = (byte) -126;
            // setShort writes a two-byte length, so index advances by 2 right after.
            ApduUtil.setShort(ram_bufer, index, (short) ((keySize / 8) + 9));
            index = (short) (index + 2);
        }
        // Inner tag 81 opens the modulus, followed by a length encoded the same way as the outer
        // one but without the extra tag overhead.
        index = (short) (index + 1);
        ram_bufer[index - 1] = (byte) -127;
        if (keySize < (short) 2048) {
            index = (short) (index + 1);
            ram_bufer[index - 1] = (byte) -127;
            index = (short) (index + 1);
            ram_bufer[index - 1] = (byte) (keySize / 8);
        } else {
            index = (short) (index + 1);
            ram_bufer[index - 1] = (byte) -126;
            ApduUtil.setShort(ram_bufer, index, (short) (keySize / 8));
            index = (short) (index + 2);
        }
        // The modulus bytes are copied in at the current index, which then moves past them to the
        // exponent tag.
        tmp_byte = ApduUtil.bigIntegerToBytes(pub.getModulus());
        System.arraycopy(tmp_byte, 0, ram_bufer, index, tmp_byte.length);
        index = (short) (index + tmp_byte.length);
        // Tag 82 with a fixed length of 3 introduces the public exponent.
        index = (short) (index + 1);
        ram_bufer[index - 1] = (byte) -126;
        index = (short) (index + 1);
        ram_bufer[index - 1] = (byte) 3;
        tmp_byte = ApduUtil.bigIntegerToBytes(pub.getPublicExponent());
        System.arraycopy(tmp_byte, 0, ram_bufer, index, tmp_byte.length);
        String tmp = "ram_bufer: " + ApduUtil.toBase64(ram_bufer);
        this.fileSystem.getTransmitManager().setRamBuffer(ram_bufer);
        // The total sent is everything written before the exponent plus the exponent bytes,
        // starting at offset 0 of the RAM buffer.
        this.fileSystem.getTransmitManager().sendDataFromRamBuffer(command, (short) 0, (short) (index + tmp_byte.length), tcpClient);
    }

    /**
     * Signs with the private key of the key file selected by the last security-environment
     * command, using PKCS#1 padding and the private key in encrypt mode; no hashing is done here,
     * the bytes received are the input. The high four bits of the stored algorithm byte choose
     * where the input comes from: 0x10 takes it from the RAM buffer after chaining or an extended
     * APDU, 0x50 takes it straight from the command data.
     */
    private void performPrivateKeyOperation(ApduCommand command, TCPClient tcpClient) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] rsaData;

        byte[] payload = command.getPayload();
        // User authentication is required before any key is touched.
        if (!this.pinManager.CheckUserAuthentication()) {
            ResponseSender.sendStatus((short) 27010, tcpClient);
            return;
        }
        byte[] rambuffer = this.fileSystem.getTransmitManager().GetRamBuffer();
        short index;
        // Throws ClassCastException or NullPointerException if no security environment was set
        // before this command, because the slot is then empty.
        CRTKeyFile thekey = (CRTKeyFile) this.keyFiles[0];
        PrivateKey privKey;
        // The byte is promoted to int before the mask, so for example an algorithm byte of 0x12
        // gives 16 and 0x55 gives 80.
        switch (this.keyRefs[0] & 240) {
            case 16:
                //APDU gets very large
                index = this.fileSystem.getTransmitManager().doChainingOrExtAPDU(command, tcpClient);

                // The default locale is saved and set to English through Util for the cipher call,
                // then restored once doFinal has returned.
                Locale curlocale = Locale.getDefault();
                Util util = new Util();
                util.setLocale(Locale.ENGLISH, this.context);

                // A key pair held in the key file is used directly; otherwise the private key is
                // looked up in AndroidKeyStore under the file's stored key name.
                if (thekey.GetKey() == null) {
                    privKey = loadPrivateKey(thekey.getKeyName());
                } else {
                    privKey = thekey.GetKey().getPrivate();
                }

                // Mode 1 is Cipher.ENCRYPT_MODE; with a private key this gives the RSA signing
                // operation.
                this.pkcs1Cipher.init(1, privKey);
                rsaData = this.pkcs1Cipher.doFinal(rambuffer, (short) 0, index);

                // set back the locale
                util.setLocale(curlocale, this.context);

                // The signature replaces the start of the RAM buffer and is sent from offset 0
                // with its own length.
                System.arraycopy(rsaData, 0, rambuffer, 0, rsaData.length);
                this.fileSystem.getTransmitManager().setRamBuffer(rambuffer);
                this.fileSystem.getTransmitManager().sendDataFromRamBuffer(command, (short) 0, (short) rsaData.length, tcpClient);
                return;
            case 80:
                // In this branch the input is the command data itself, so Lc is its length and the
                // data begins at payload offset 5.
                index = (short) command.getLc();
                if (thekey.GetKey() == null) {
                    privKey = loadPrivateKey(thekey.getKeyName());
                } else {
                    privKey = thekey.GetKey().getPrivate();
                }
                // Inputs longer than 247 bytes are answered with 26368.
                if (index > (short) 247) {
                    ResponseSender.sendStatus((short) 26368, tcpClient);
                }

                Locale curlocale2 = Locale.getDefault();
                Util util2 = new Util();
                util2.setLocale(Locale.ENGLISH, this.context);

                pkcs1Cipher.init(Cipher.ENCRYPT_MODE, privKey);
                rsaData = pkcs1Cipher.doFinal(payload, (short) 5, index);

                // set back the locale
                util2.setLocale(curlocale2, this.context);

                System.arraycopy(rsaData, 0, rambuffer, 0, rsaData.length);
                this.fileSystem.getTransmitManager().setRamBuffer(rambuffer);
                String tmp = "Signature Rambuffer: " + ApduUtil.toBase64(rambuffer);
                this.fileSystem.getTransmitManager().sendDataFromRamBuffer(command, (short) 0, (short) rsaData.length, tcpClient);
                return;
            default:
                // Any other high nibble in the algorithm byte is refused with 27013.
                ResponseSender.sendStatus((short) 27013, tcpClient);
                return;
        }
    }

    /**
     * Java serialization of the whole file system graph; returns null on IOException, such as
     * NotSerializableException for an object inside the graph.
     */
    private byte[] serializeFileSystem() {
        ObjectOutputStream out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(fileSystem);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Same as serializeFileSystem but for the PIN manager; null on failure.
     */
    private byte[] serializePinManager() {
        ObjectOutputStream out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(pinManager);
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Decrypts with the private key of the selected key file: requires user authentication,
     * gathers the ciphertext into the RAM buffer through chaining or an extended APDU, picks a
     * cipher from the high nibble of the algorithm byte, and sends the plaintext from the start of
     * the RAM buffer.
     */
    private void performDecryptOperation(ApduCommand command, TCPClient tcpClient) {
        try {
            command.getPayload();
            Cipher cipher = null;
            mode = 9;
            if (!this.pinManager.CheckUserAuthentication()) {
                ResponseSender.sendStatus((short) 27010, tcpClient);
                return;
            }
            // index is the number of ciphertext bytes gathered so far in the RAM buffer.
            short index = this.fileSystem.getTransmitManager().doChainingOrExtAPDU(command, tcpClient);
            // While the CLA marks the command as part of a chain, the status -28672, which other
            // handlers send on completion, is returned for this block.
            if (this.fileSystem.getTransmitManager().isCommandChainingCLA(command)) {
                ResponseSender.sendStatus((short) -28672, tcpClient);
            }
            // The masked value is cast back to byte so 0x80 compares as -128; 0x00 selects raw RSA
            // and 0x40 selects PKCS#1 padding.
            switch ((byte) (this.keyRefs[0] & 240)) {
                case -128:
                    cipher = this.oaepCipher;
                    break;
                case 0:
                    cipher = this.rawRsaCipher;
                    break;
                case 64:
                    cipher = this.pkcs1Cipher;
                    break;
                default:
                    ResponseSender.sendStatus((short) 27265, tcpClient);
                    break;
            }
            // Key lookup follows the same rule as signing: the key file's own pair first, then
            // AndroidKeyStore by key name.
            CRTKeyFile thekey = (CRTKeyFile) this.keyFiles[0];
            PrivateKey privKey = null;
            if (thekey.GetKey() == null) {
                privKey = loadPrivateKey(thekey.getKeyName());
            } else {
                privKey = thekey.GetKey().getPrivate();
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, privKey);
            byte[] rambuffer = null;
            byte[] rambufferBlock = this.fileSystem.getTransmitManager().GetRamBuffer();
            try {
                // The plaintext overwrites the start of the RAM buffer; a decryption failure such
                // as bad padding is answered with 27264.
                rambuffer = cipher.doFinal(rambufferBlock, (short) 0, index);
                System.arraycopy(rambuffer, 0, rambufferBlock, 0, rambuffer.length);
            } catch (Exception e) {
                ResponseSender.sendStatus((short) 27264, tcpClient);
            }
            this.fileSystem.getTransmitManager().setRamBuffer(rambufferBlock);
            this.fileSystem.getTransmitManager().sendDataFromRamBuffer(command, (short) 0, (short) rambuffer.length, tcpClient);
        } catch (Exception e2) {
            throw sneakyThrow(e2);
        }
    }

    /**
     * putString with a null value removes the entry, and commit writes the change synchronously.
     */
    private void clearInactiveCerts() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("inactive_certs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("inactive_certs", null);
        editor.commit();
    }

    /**
     * Same removal pattern as clearInactiveCerts, applied to another preference entry.
     */
    private void clearDefaultPrefs() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("", null);
        editor.commit();
    }

    /**
     * Lazy singleton: the first call builds the instance from the given context, and each later
     * call only stores the new context on the existing instance.
     */
    public static GidsApplet getInstance(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        if (instance != null) {
            instance.setContext(context);
            return instance;
        }
        instance = new GidsApplet(context);
        return instance;
    }

    /**
     * Returns the same shared instance as the single-argument overload and updates its context in
     * the same way.
     */
    public static GidsApplet getInstance(TCPClient tcpClient, Context context) throws NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        if (instance != null) {
            instance.setContext(context);
            return instance;
        }
        instance = new GidsApplet(context);
        return instance;
    }

    /**
     * Imports a key through PUT DATA 3F FF: the command data are gathered into the flash buffer,
     * tag 70 is located, and inside it tag 84 gives a one-byte key identifier and tag A5 gives the
     * key material. The key file for that identifier must pass access mode 2 before importKey
     * runs. The flash buffer is cleared on success and also before any exception is rethrown.
     */
    private void importKeyFromFlash(ApduCommand command, TCPClient tcpClient) {
        short len = (short) 0;
        short offset = (short) 0;
        try {
            CRTKeyFile keyCRT = null;
            try {
                // flashLen is the total number of bytes now held in the flash buffer, which bounds
                // the search for tag 70.
                short flashLen = this.fileSystem.getTransmitManager().doChainingOrExtAPDUFlash(command, tcpClient);
                byte[] lc_data = this.fileSystem.getTransmitManager().GetFlashBuffer();
                try {
                    // 112 is 0x70; decodeLength reads the length that follows the tag byte.
                    offset = TlvParser.findTag(lc_data, (short) 0, flashLen, (byte) 112);
                    len = TlvParser.decodeLength(lc_data, (short) (offset + 1));
                    // offset moves past the tag byte and its length field to the template's
                    // content; with a one-byte length field it advances by 2.
                    offset = (short) (offset + (TlvParser.lengthFieldSize(lc_data, (short) (offset + 1)) + 1));
                } catch (Exception e) {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
                short keyOffset = (short) 0;
                short keyLen = (short) 0;
                byte kid;
                try {
                    // -124 is 0x84, searched only inside the template's content.
                    keyOffset = TlvParser.findTag(lc_data, offset, len, (byte) -124);
                    keyLen = TlvParser.decodeLength(lc_data, (short) (offset + 1));
                    if (keyLen != (short) 1) {
                        ResponseSender.sendStatus((short) 27012, tcpClient);
                    }
                    // The identifier is read two bytes after the tag, past the tag and a one-byte
                    // length.
                    kid = lc_data[(short) (keyOffset + 2)];
                } catch (Exception e) {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                    // -1 marks a missing identifier and is checked again below before the key file
                    // lookup.
                    kid = (byte) -1;
                }
                try {
                    // -91 is 0xA5; keyOffset and keyLen now describe the key material passed to
                    // importKey.
                    keyOffset = TlvParser.findTag(lc_data, offset, len, (byte) -91);
                    keyLen = TlvParser.decodeLength(lc_data, (short) (keyOffset + 1));
                } catch (Exception e2) {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
                if (kid == (byte) -1) {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
                try {
                    // findKeyCRT throws CardException when no key file has this identifier.
                    keyCRT = this.fileSystem.findKeyCRT(kid);
                } catch (CardException e) {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
                // Access mode 2 is checked on the target key file before any key material is
                // written.
                keyCRT.CheckPermission(this.pinManager, (byte) 2, tcpClient);
                try {
                    keyCRT.importKey(lc_data, keyOffset, keyLen, tcpClient);
                } catch (AppletException e) {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
                // The flash buffer is cleared once the key has been imported, before the final
                // status.
                this.fileSystem.getTransmitManager().ClearFlashBuffer();
                ResponseSender.sendStatus((short) -28672, tcpClient);
            } catch (Exception e) {
                // Clearing here too means a failed import leaves no key material in the flash
                // buffer.
                this.fileSystem.getTransmitManager().ClearFlashBuffer();
                throw e;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns the card to a blank state: new PIN manager, transmit manager, key slots and ciphers,
     * an empty file system rooted at file identifier 0x3f00, and two preference entries removed.
     * processCommand saves the result right after this returns.
     */
    private void resetApplet(TCPClient tcpClient) {
        try {
            this.pinManager = new GidsPINManager();
            this.transmitManager = new TransmitManager();
            this.keyRefs = new byte[1];
            this.keyFiles = new Object[1];
            this.pkcs1Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            try {
                this.oaepCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding ");
            } catch (Exception e) {
                throw e;
            }
            this.rawRsaCipher = Cipher.getInstance("RSA");
            // The new PIN manager and transmit manager are passed in, so the file system is built
            // only after they exist.
            fileSystem = new GidsFileSystem(this.pinManager, transmitManager, (short) 0x3f00, emptyBytes, emptyBytes, emptyBytes);
            clearDefaultPrefs();
            clearInactiveCerts();
            ResponseSender.sendStatus((short) -28672, tcpClient);
        } catch (Exception e2) {
            String exception = e2.toString();
        }
    }

    /**
     * Saves the PIN manager and then the file system; each write is committed on its own.
     */
    private void persistState() {
        savePinManager();
        saveFileSystem();
    }

    /**
     * GET DATA: P1/P2 3F FF reads either a public key or a PIN status, P1/P2 2F 01 returns a fixed
     * 22-byte answer, and every other pair is handled by the file system.
     */
    private void processGetDataCommand(ApduCommand command, TCPClient tcpClient) {
        try {
            byte[] payload = command.getPayload();
            byte p1 = payload[2];
            byte p2 = payload[3];
            int lc = 0;
            if (ApduUtil.arrayCompare(command.getPayload(), 0, emptyBytes, 0, 9) == 1) {
                ResponseSender.sendStatus((short) 27272, tcpClient);
                return;
            }
            // 63 and -1 are the signed byte values of 0x3F and 0xFF.
            if (p1 == 63 && p2 == -1) {
                lc = command.getLc();
                // With Lc = 10 the data start with tag 70 at payload[5], and the key reference is
                // read from the fifth data byte, payload[9].
                if (lc == 10 && payload[5] == 112) {
                    byte keyReference = payload[9];
                    CRTKeyFile keyCRT = null;
                    try {
                        keyCRT = this.fileSystem.findKeyCRT(keyReference);
                    } catch (CardException e) {
                        ResponseSender.sendStatus((short) 27012, tcpClient);
                        return;
                    }
                    // Access mode 1 must be allowed on the key file before its public key is sent.
                    keyCRT.CheckPermission(this.pinManager, (byte) 1, tcpClient);
                    PublicKey pub = null;
                    if (keyCRT.GetKey() == null) {
                        pub = loadPublicKey(keyCRT.getKeyName());
                    } else {
                        pub = keyCRT.GetKey().getPublic();
                    }
                    try {
                        sendPublicKey(command, pub, tcpClient);
                    } catch (AppletException e2) {
                    } catch (AccessDeniedException e3) {
                        ResponseSender.sendStatus((short) 27268, tcpClient);
                    }
                } else if (lc == 4 && payload[5] == 92 && payload[6] == 2) {
                    // The two bytes after 5C 02 form a tag; 32625, 32626 and 32627 are 0x7F71,
                    // 0x7F72 and 0x7F73, and each is passed on unchanged to returnPINStatus.
                    short s = ApduUtil.makeShort((byte) payload[7], (byte) payload[8]);
                    if (s == (short) 32625) {
                        this.pinManager.returnPINStatus(command, s, tcpClient);
                    } else if (s == (short) 32626) {
                        this.pinManager.returnPINStatus(command, s, tcpClient);
                    } else if (s == (short) 32627) {
                        this.pinManager.returnPINStatus(command, s, tcpClient);
                    } else {
                        ResponseSender.sendStatus((short) 27012, tcpClient);
                    }
                } else {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
            } else if (p1 == 47 && p2 == 1) {
                // Only the exact request with Lc = 2 and data 5C 00 gets the fixed answer;
                // anything else is refused with 27012.
                if (command.getLc() == 2 && payload[5] == 92 && payload[6] == 0) {
                    byte[] data = new byte[]{67, 1, -12, 71, 3, 8, 1, Byte.MIN_VALUE, 70, 12, 77, 121, 83, 109, 97, 114, 116, 76, 111, 103, 111, 110};
                    // the response is built in the command buffer itself
                    System.arraycopy(data, 0, payload, 0, data.length);
                    command.getZeroLength();
                    // 22 is the length of the data array above and has to change with it.
                    command.setExpectedLength((short) 22);
                    command.sendData(payload, (short) 0, (short) 22, tcpClient);
                } else {
                    ResponseSender.sendStatus((short) 27012, tcpClient);
                }
            } else {
                // Every other P1/P2 pair is handled by the file system's own GET DATA handler.
                this.fileSystem.processGetData(command, tcpClient);
            }
        } catch (Exception e4) {
            throw sneakyThrow(e4);
        }
    }

    /**
     * Byte-array form of GET DATA that returns the response instead of sending it; any exception
     * gives the two bytes of status 27272 from shortToBytes.
     */
    public byte[] getDataResponse(byte[] data) {
        byte[] resp = null;
        try {
            resp = fileSystem.processGetData(data);
        } catch (Exception e) {
            return ApduUtil.shortToBytes((short) 27272);
        }

        return resp;
    }

    /**
     * MANAGE SECURITY ENVIRONMENT: parses the key reference and algorithm from the command's TLV
     * data, checks that the key file allows that use, and stores the algorithm and key file in the
     * single slots read by signing and deciphering. For P1 0x81 or 0xC1 the key file is also given
     * to the PIN manager.
     */
    public void processSetSecurityEnvironment(ApduCommand command, TCPClient tcpClient) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte keyReference;
        // Algorithm 2 remains in force for P1 0x81 or 0xC1, since those commands carry only a key
        // reference.
        byte algorithm = (byte) 2;
        byte[] payload = command.getPayload();
        byte p1 = payload[2];
        byte p2 = payload[3];
        short Lc = command.getLc();
        // The whole data field, starting after the 5-byte header, must parse as TLV.
        if (!TlvParser.isValidTlv(payload, (short) 5, Lc)) {
            ResponseSender.sendStatus((short) 27012, tcpClient);
        }
        short currentOffset;
        // -127 and -63 are the signed forms of 0x81 and 0xC1; their key reference is found under
        // tag 0x83.
        if (p1 == (byte) -127 || p1 == (byte) -63) {
            // Lc is cast through byte before use, so an Lc of 20 stays 20 while 200 becomes -56.
            short dataLength = (short) (byte) Lc;
            try {
                currentOffset = TlvParser.findTag(payload, (short) 5, dataLength, (byte) -125);
            } catch (Exception e) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
                currentOffset = 0;
            }
            // findTag returns the tag's offset, so the next byte is the length, which must be 1,
            // and the byte after it is the value; a tag at offset 5 gives length at 6 and key
            // reference at 7.
            currentOffset = (short) (currentOffset + 1);
            if (payload[currentOffset] != (byte) 1) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
            }
            keyReference = payload[(short) (currentOffset + 1)];
        } else if (p1 == (byte) -13) {
            // P1 0xF3 carries no key reference; the -1 set here is refused by the check after this
            // if-chain.
            keyReference = (byte) -1;
            algorithm = (byte) 0;
        } else if (p1 == (byte) 65) {
            // P1 0x41 carries tag 0x80 with a one-byte algorithm and tag 0x84 with a one-byte key
            // reference.
            short dataLength = (short) (byte) Lc;
            try {
                currentOffset = TlvParser.findTag(payload, (short) 5, dataLength, (byte) -128);
            } catch (CardException | AppletException e) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
                currentOffset = 0;
            }
            currentOffset = (short) (currentOffset + 1);
            if (payload[currentOffset] != (byte) 1) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
            }
            currentOffset = (short) (currentOffset + 1);
            // The algorithm byte is the value directly after the one-byte length of tag 0x80.
            algorithm = payload[currentOffset];
            try {
                currentOffset = TlvParser.findTag(payload, (short) 5, dataLength, (byte) -124);
            } catch (Exception e4) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
            }
            currentOffset = (short) (currentOffset + 1);
            if (payload[currentOffset] != (byte) 1) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
            }
            // Same tag, length, value layout as above, with the value read at length offset + 1.
            keyReference = payload[(short) (currentOffset + 1)];
        } else {
            ResponseSender.sendStatus((short) 27265, tcpClient);
            keyReference = (byte) -1;
            algorithm = (byte) 0;
        }
        // -1 is the marker set by the branches that have no usable key reference.
        if (keyReference == (byte) -1) {
            ResponseSender.sendStatus((short) 27012, tcpClient);
        }
        CRTKeyFile keyCRT = null;
        try {
            // findKeyCRT throws CardException when no key file matches the reference.
            keyCRT = this.fileSystem.findKeyCRT(keyReference);
        } catch (CardException e7) {
            ResponseSender.sendStatus((short) 27012, tcpClient);
        }
        try {
            // CheckUsage tests the requested usage (P2) and algorithm against what the key file
            // allows.
            keyCRT.CheckUsage(p2, algorithm);
        } catch (CardException e8) {
            ResponseSender.sendStatus((short) 27012, tcpClient);
        }
        // Access mode 4 must also be allowed on the key file.
        keyCRT.CheckPermission(this.pinManager, (byte) 4, tcpClient);
        // For P1 0x81 or 0xC1 the PIN manager keeps the key file for its own later use; every
        // other case clears that reference.
        if (p1 == (byte) -63 || p1 == (byte) -127) {
            String tmp = "" + ApduUtil.toBase64(keyCRT.GetSymmectricKey());
            this.pinManager.SetKeyReference(keyCRT);
        } else {
            this.pinManager.SetKeyReference(null);
        }
        // The parsed algorithm, not the key reference, is what goes into keyRefs[0].
        this.keyRefs[0] = algorithm;
        this.keyFiles[0] = keyCRT;
        ResponseSender.sendStatus((short) -28672, tcpClient);
    }

    /**
     * Status-returning form of PUT DATA with the same authentication rules as
     * processPutDataCommand; key import under 3F FF is not carried out here and yields 27014,
     * otherwise the file system's result is returned after saving it.
     */
    public short processPutDataStatus(ApduCommand command) {
        byte[] payload = command.getPayload();
        byte p1 = payload[2];
        byte p2 = payload[3];
        if (p1 == 63 && p2 == -1 && !this.pinManager.CheckExternalOrMutualAuthentication()) {
            return ResponseSender.getStatus((short) 27010);
        }
        if ((p1 != 63 || p2 != -1) && !this.pinManager.CheckUserAuthentication()) {
            return ResponseSender.getStatus((short) 27010);
        }
        // This check runs only after the external or mutual authentication test above has passed.
        if (p1 == 63 && p2 == -1) {
            return (short) 27014;
        }
        // Only the file system is saved here; the PIN manager is not written.
        short returnStatus = this.fileSystem.processPutData(command, this.pinManager);
        saveFileSystem();
        return returnStatus;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets a new PIN only when the given bytes equal the symmetric key of the key file at position
     * 6 of the file list, then saves the PIN manager; returns false and changes nothing otherwise.
     */
    public boolean setPinIfAdminKeyMatches(byte[] adminKey, byte[] newpin) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Requires at least seven files with a CRTKeyFile at index 6; otherwise the index or cast
        // throws.
        CRTKeyFile key = (CRTKeyFile) fileSystem.getAllFiles()[6];
        if (!Arrays.equals(key.GetSymmectricKey(), adminKey)) {
            return false;
        }
        pinManager.setPIN(newpin);
        savePinManager();
        return true;
    }

    /**
     * Same comparison as setPinIfAdminKeyMatches without changing anything.
     */
    public boolean checkAdminKey(byte[] adminKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        CRTKeyFile key = (CRTKeyFile) fileSystem.getAllFiles()[6];
        if (!Arrays.equals(key.GetSymmectricKey(), adminKey)) {
            return false;
        }
        return true;
    }

    /**
     * Verifies a PIN given as text by encoding it as UTF-8 and passing the bytes to the PIN
     * manager, returning its result unchanged.
     */
    public int verifyPin(String pin) {
        byte[] bytepin;
        try {
            bytepin = pin.getBytes("UTF-8");
            int ret = pinManager.processVerifyPin(bytepin);
            // Saved after every attempt, so whatever processVerifyPin changed in the manager
            // survives a restart.
            savePinManager();
            return ret;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Replaces the symmetric key in the key file at index 6 and saves the file system; it returns
     * true whenever no exception is thrown.
     */
    public boolean setSymmetricKey(byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        CRTKeyFile masterkeyfile = (CRTKeyFile) this.fileSystem.getAllFiles()[6];
        masterkeyfile.setSymetricKey(key);
        saveFileSystem();
        return true;
    }

    /**
     * Passes the result of processChangePin through and saves the PIN manager whatever that result
     * is.
     */
    public int changePin(byte[] oldpin, byte[] newpin) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int ret = pinManager.processChangePin(oldpin, newpin);
        savePinManager();
        return ret;
    }

    /**
     * The file system is not saved here; the change reaches preferences only when a later call
     * saves the file system.
     */
    public void encryptAdminKeyFile() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        CRTKeyFile masterkeyfile = (CRTKeyFile) this.fileSystem.getAllFiles()[6];
        masterkeyfile.encryptAdminKey();
    }

    /**
     * Unlike encryptAdminKeyFile, this saves the PIN manager right away.
     */
    public void encryptPin() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        pinManager.encryptPin();
        savePinManager();
    }

    public File[] getFiles() {
        return this.fileSystem.getAllFiles();
    }

    /**
     * CardException propagates when the file system cannot give records for this file identifier.
     */
    public Record[] getRecords(short fid) throws CardException {
        return this.fileSystem.getRecord(fid);
    }

    /**
     * Scans AndroidKeyStore aliases for an exact match and returns that entry's private key;
     * returns null when the alias is missing, the entry holds no private key, or any step throws.
     */
    public PrivateKey loadPrivateKey(String alias) {
        PrivateKey pk = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore is loaded with a null parameter, as that provider requires.
            keyStore.load(null);
            Enumeration enumeration = keyStore.aliases();
            while (enumeration.hasMoreElements()) {
                String currentalias = (String) enumeration.nextElement();
                String log = "Alias: " + currentalias;
                if (currentalias.equals(alias)) {
                    KeyStore.Entry entry = keyStore.getEntry(alias, null);
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        pk = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                        return pk;
                    }
                }
            }
            return null;
        } catch (Exception pe) {
            return null;
        }
    }

    /**
     * Same alias search as loadPrivateKey, but returns the public key from the entry's
     * certificate; null in the same cases.
     */
    public PublicKey loadPublicKey(String alias) {
        PublicKey pk = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Enumeration enumeration = keyStore.aliases();
            while (enumeration.hasMoreElements()) {
                String currentalias = (String) enumeration.nextElement();
                String log = "Alias: " + currentalias;
                if (currentalias.equals(alias)) {
                    KeyStore.Entry entry = keyStore.getEntry(alias, null);
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        pk = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                        return pk;
                    }
                }
            }
            return null;
        } catch (Exception pe) {
            return null;
        }

    }

    /**
     * True only when the file system exists and its first file slot is not null; a null file
     * system or an empty file array is caught and gives false.
     */
    public boolean hasFileSystem() {
        try {
            File test = this.fileSystem.getAllFiles()[0];
            return test != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Serializes, Base64-encodes and commits the file system under "GIDS_FILE_SYSTEM"; failures
     * are printed and not rethrown, so callers carry on even when nothing was saved.
     */
    public void saveFileSystem() {
        try {
            String ser_file_system = ApduUtil.toBase64((serializeFileSystem()));
            fileSystemEditor.putString("GIDS_FILE_SYSTEM", ser_file_system);
            fileSystemEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveFileSystem for the PIN manager under "PIN".
     */
    public void savePinManager() {
        try {
            String pinTmp = ApduUtil.toBase64((serializePinManager()));
            pinEditor.putString("PIN", pinTmp);
            pinEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for one APDU: checks the CLA byte, lets the transmit manager start or
     * continue a chain, dispatches on INS, and saves the changed state after the handler returns.
     */
    public void processCommand(ApduCommand command, TCPClient tcpClient) {
        try {
            byte[] payload = command.getPayload();
            byte ins = payload[1];
            // Any of the CLA bits 0x0C set refuses the command with 26754 before any other work.
            if ((payload[0] & 12) != 0) {
                ResponseSender.sendStatus((short) 26754, tcpClient);
                return;
            }
            //Reset TM
            if (ins == (byte) -92 && payload[2] == (byte) 4 && payload[3] == (byte) 0) {
                this.fileSystem.getTransmitManager().ClearRamBuffer();
            }
            // Chain handling runs before the 0xE0 CLA check and before dispatch, so the transmit
            // manager sees every command that passes the 0x0C check.
            this.fileSystem.getTransmitManager().processChainInitialization(command, tcpClient);
            // Any of the CLA bits 0xE0 set is refused with 28160.
            if ((payload[0] & 224) != 0) {
                ResponseSender.sendStatus((short) 28160, tcpClient);
                return;
            }
            // INS is a signed byte, so for example 0xA4 is -92 and 0xDB is -37. Saves after a
            // handler run only when the handler returns normally; an exception goes straight to
            // the catch at the end.
            switch (ins) {
                case (byte) -92:
                    // SELECT with P1 4 and P2 0 also resets the PIN state and clears the RAM
                    // buffer before the file selection.
                    if (payload[2] == (byte) 4 && payload[3] == (byte) 0) {
                        this.pinManager.resetPIN();
                        this.fileSystem.getTransmitManager().ClearRamBuffer();
                        if (ApduUtil.arrayCompare(command.getPayload(), 5, emptyBytes, 0, emptyBytes.length) == 0) {
                            ResponseSender.sendStatus((short) 27266, tcpClient);
                            break;
                        }
                    }
                    // If the comparison above gives 0, the status is sent and the break leaves the
                    // switch, so this line is skipped.
                    this.fileSystem.processSelectFile(command, false, tcpClient);
                    return;
                case (byte) -64:
                    // 0xC0 hands out the next part of a response waiting in the transmit manager.
                    this.fileSystem.getTransmitManager().processGetResponse(command, tcpClient);
                    return;
                case (byte) -53:
                    processGetDataCommand(command, tcpClient);
                    return;
                case (byte) -37:
                    // 0xDB, PUT DATA; both the PIN manager and the file system are saved
                    // afterwards.
                    processPutDataCommand(command, tcpClient);
                    persistState();
                    return;
                case (byte) -34:
                    // 0xDE resets the whole card state, which persistState then writes over the
                    // saved copy.
                    resetApplet(tcpClient);
                    persistState();
                    return;
                case (byte) -32:
                    String arg = "Create File: " + ApduUtil.toBase64(command.getPayload());
                    // 0xE0 creates a file and then saves the file system.
                    this.fileSystem.processCreateFile(command, tcpClient);
                    saveFileSystem();
                    return;
                case (byte) -28:
                    // This check and the matching ones below call sendStatus with 27013 but have
                    // no return of their own.
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    if (!this.pinManager.CheckUserAuthentication()) {
                        ResponseSender.sendStatus((short) 27010, tcpClient);
                        return;
                    }
                    // 0xE4 deletes a file after user authentication and then saves the file
                    // system.
                    this.fileSystem.processDeleteFile(command, tcpClient);
                    saveFileSystem();
                    return;
                case (byte) -26:
                    // 0xE6 is the lifecycle command; persistState saves its result a second time.
                    processLifecycleCommand(command, tcpClient);
                    persistState();
                    return;
                case (byte) 32:
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    // 0x20, VERIFY, followed by saving the PIN manager so its changes persist.
                    this.pinManager.processVerify(command, tcpClient);
                    savePinManager();
                    return;
                case (byte) 34:
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    // 0x22 sets the security environment; it writes no state to preferences, so
                    // the selection lasts only as long as this instance.
                    processSetSecurityEnvironment(command, tcpClient);
                    return;
                case (byte) 36:
                    // 0x24 changes PIN data and saves the PIN manager.
                    this.pinManager.processChangeReferenceData(command, tcpClient);
                    savePinManager();
                    return;
                case (byte) 42:
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    // 0x2A, perform security operation, routed on P1/P2.
                    handleCryptoCommand(command, tcpClient);
                    return;
                case (byte) 44:
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    // 0x2C resets the retry counter and saves the PIN manager.
                    this.pinManager.processResetRetryCounter(command, tcpClient);
                    savePinManager();
                    return;
                case (byte) 68:
                    // 0x44 activates a file and saves the file system.
                    this.fileSystem.processActivateFile(command, tcpClient);
                    saveFileSystem();
                    return;
                case (byte) 71:
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    // 0x47 generates a key pair; neither this case nor the handler saves the file
                    // system afterwards.
                    processGenerateKeyPair(command, tcpClient);
                    return;
                case (byte) -121:
                    if (!hasFileSystem()) {
                        ResponseSender.sendStatus((short) 27013, tcpClient);
                    }
                    // 0x87 general authenticate is handled entirely by the PIN manager.
                    this.pinManager.processGeneralAuthenticate(command, tcpClient);
                    return;
                default:
                    // Any unlisted INS is answered with 27904.
                    ResponseSender.sendStatus((short) 27904, tcpClient);
                    return;
            }
        } catch (Exception e) {
            // A StatusWordException is treated as a command that has already been answered; any
            // other exception gets the reply "6f00" when there is a client to send it to.
            if (!(e instanceof StatusWordException) && tcpClient != null) {
                tcpClient.sendMessage("6f00");
            }
        }
    }

    /**
     * Byte-array form of key generation: parses the same TLV data as processGenerateKeyPair, but
     * throws AppletException on malformed input instead of sending a status, generates an RSA pair
     * in AndroidKeyStore, stores the new alias in the key file, and returns the pair.
     */
    public KeyPair generateKeyPair(byte[] data) throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException, AppletException, CardException {

        // The default locale is switched to English for the key store and generator work and
        // restored just before returning.
        Locale curlocale = Locale.getDefault();
        Util util = new Util();
        util.setLocale(Locale.ENGLISH, this.context);

        // A random UUID becomes both the key store alias and the subject text of the generated
        // certificate.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String key_alias = UUID.randomUUID().toString();
        keyStore.size();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The generated certificate is valid from now until one year later.
        end.add(Calendar.YEAR, 1);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        keyStore.size();

        byte p1 = data[2];
        byte p2 = data[3];

        // Lc is read as a signed byte here, so only lengths up to 127 give a positive value.
        short Lc = (short) data[4];
        // The outer template's tag sits at offset 5 and its length at offset 6.
        short objsize = TlvParser.decodeLength(data, (short) 6);
        // The template has to fill the data exactly: Lc = 1 tag byte + length field size + content
        // length, so Lc 12 with a one-byte length field needs content 10.
        if (objsize != (short) (Lc - 1 - TlvParser.lengthFieldSize(data, (short) 6))) {
            throw AppletException.create();
        }
        // currentOffset is the first content byte: 6 plus the size of the length field, for
        // example 7 with a one-byte length.
        short currentOffset = (short) (TlvParser.lengthFieldSize(data, (short) 6) + 6);
        if (!TlvParser.isValidTlv(data, currentOffset, objsize)) {
            throw AppletException.create();
        }
        // Tag 0x83 gives a one-byte key reference and tag 0x80 gives a one-byte algorithm; each
        // length must be exactly 1 and the value is read just after it.
        short tagOffset = TlvParser.findTag(data, currentOffset, objsize, (byte) -125);
        if (TlvParser.decodeLength(data, (short) (tagOffset + 1)) != (short) 1) {
            throw AppletException.create();
        }
        byte keyReference = data[(short) (tagOffset + 1 + 1)];
        byte algo = (byte) 0;
        tagOffset = TlvParser.findTag(data, currentOffset, objsize, (byte) -128);
        if (TlvParser.decodeLength(data, (short) (tagOffset + 1)) != (short) 1) {
            throw AppletException.create();
        }
        algo = data[(short) (tagOffset + 1 + 1)];

        // findKeyCRT throws CardException when no key file matches the reference.
        CRTKeyFile thekey = this.fileSystem.findKeyCRT(keyReference);

        // Algorithms 6, 7, 8 and 9 give RSA modulus sizes of 1024, 2048, 3072 and 4096 bits; each
        // spec has the same alias, subject, fixed serial number and validity.
        switch (algo) {
            case (byte) 6:
                kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                        .setAlias(key_alias)
                        .setKeySize(1024)
                        .setSubject(new X500Principal("" + key_alias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
                break;

            case (byte) 7:
                kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                        .setAlias(key_alias)
                        .setKeySize(2048)
                        .setSubject(new X500Principal("" + key_alias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
                break;

            case (byte) 8:
                kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                        .setAlias(key_alias)
                        .setKeySize(3072)
                        .setSubject(new X500Principal("" + key_alias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
                break;

            case (byte) 9:
                kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                        .setAlias(key_alias)
                        .setKeySize(4096)
                        .setSubject(new X500Principal("" + key_alias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
                break;
        }
        KeyPair kp = kpg.generateKeyPair();
        // Stores the new alias in the key file; the sign, decipher and public-key paths look the
        // key up by getKeyName() when GetKey() returns null.
        thekey.SaveKey(key_alias);
        util.setLocale(curlocale, this.context);
        return kp;
    }

    /**
     * GENERATE KEY PAIR: after user authentication and checks on P1/P2 and the TLV data, creates
     * an RSA pair in AndroidKeyStore for the referenced key file, stores the alias in that key
     * file and answers with the public key template from sendRsaPublicKeyTlv.
     */
    public void processGenerateKeyPair(ApduCommand command, TCPClient tcpClient) {

        CRTKeyFile thekey = null;
        short objsize = (short) 0;
        byte algo = (byte) 0;
        byte p1 = (byte) 0;
        byte p2 = (byte) 0;
        byte keyId = (byte) 0;

        try {
            // User authentication comes first, before the key store is opened.
            if (!pinManager.CheckUserAuthentication()) {
                ResponseSender.sendStatus((short) 27010, tcpClient);
                return;
            }
            Locale curlocale = Locale.getDefault();
            Util util = new Util();
            util.setLocale(Locale.ENGLISH, this.context);

            // The key store is opened and the alias, validity and generator are prepared before
            // the command data are checked.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            String key_alias = UUID.randomUUID().toString();
            keyStore.size();
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            keyStore.size();

            byte[] payload = command.getPayload();
            p1 = payload[2];
            p2 = payload[3];
            // P1 and P2 must both be 0; otherwise 27270 is sent.
            if (!(p1 == (byte) 0 && p2 == (byte) 0)) {
                ResponseSender.sendStatus((short) 27270, tcpClient);
            }
            // The whole data field after the 5-byte header must parse as TLV.
            short Lc = command.getLc();
            if (!TlvParser.isValidTlv(payload, (short) 5, Lc)) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
            }
            try {
                // Same parse as generateKeyPair: the template at offset 5 must fill Lc exactly,
                // then tags 0x83 and 0x80 each give a one-byte key identifier and algorithm.
                objsize = TlvParser.decodeLength(payload, (short) 6);
                if (objsize != (short) (Lc - 1 - TlvParser.lengthFieldSize(payload, (short) 6))) {
                    throw AppletException.create();
                }
                // First content byte: 6 plus the size of the length field at offset 6.
                short currentOffset = (short) (TlvParser.lengthFieldSize(payload, (short) 6) + 6);
                if (!TlvParser.isValidTlv(payload, currentOffset, objsize)) {
                    throw AppletException.create();
                }
                // A parse failure sends 27012 and leaves algo at 0, which matches no case in the
                // switch below.
                short tagOffset = TlvParser.findTag(payload, currentOffset, objsize, (byte) -125);
                if (TlvParser.decodeLength(payload, (short) (tagOffset + 1)) != (short) 1) {
                    throw AppletException.create();
                }
                keyId = payload[(short) (tagOffset + 1 + 1)];
                algo = (byte) 0;
                tagOffset = TlvParser.findTag(payload, currentOffset, objsize, (byte) -128);
                if (TlvParser.decodeLength(payload, (short) (tagOffset + 1)) != (short) 1) {
                    throw AppletException.create();
                }
                algo = payload[(short) (tagOffset + 1 + 1)];
            } catch (AppletException e) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
                algo = (byte) 0;
            } catch (CardException e2) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
                algo = (byte) 0;
            }
            try {
                // findKeyCRT throws CardException when no key file has this identifier.
                thekey = this.fileSystem.findKeyCRT(keyId);
            } catch (CardException e3) {
                ResponseSender.sendStatus((short) 27012, tcpClient);
            }
            // Access mode 8 is required on the key file before generation.
            thekey.CheckPermission(this.pinManager, (byte) 8, tcpClient);
            KeyPair kp;
            try {
                // Algorithms 6 to 9 map to 1024, 2048, 3072 and 4096-bit keys; any other value is
                // answered with 27265.
                switch (algo) {
                    case (byte) 6:
                        kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                                .setAlias(key_alias)
                                .setKeySize(1024)
                                .setSubject(new X500Principal("" + key_alias))
                                .setSerialNumber(BigInteger.valueOf(1337))
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build());
                        break;
                    case (byte) 7:
                        kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                                .setAlias(key_alias)
                                .setKeySize(2048)
                                .setSubject(new X500Principal("" + key_alias))
                                .setSerialNumber(BigInteger.valueOf(1337))
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build());
                        break;
                    case (byte) 8:
                        kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                                .setAlias(key_alias)
                                .setKeySize(3072)
                                .setSubject(new X500Principal("" + key_alias))
                                .setSerialNumber(BigInteger.valueOf(1337))
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build());
                        break;
                    case (byte) 9:
                        kpg.initialize(new KeyPairGeneratorSpec.Builder(this.context)
                                .setAlias(key_alias)
                                .setKeySize(4096)
                                .setSubject(new X500Principal("" + key_alias))
                                .setSerialNumber(BigInteger.valueOf(1337))
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build());
                        break;
                    default:
                        ResponseSender.sendStatus((short) 27265, tcpClient);
                }
                kp = kpg.generateKeyPair();
            } catch (StatusWordException sent) {
                throw sent;
            } catch (Exception e) {
                String exception = "Key generation failed: " + e.toString();
                ResponseSender.sendStatus((short) 28416, tcpClient);
                kp = null;
            }
            // Stores the alias in the key file; the file system is not saved here.
            thekey.SaveKey(key_alias);
            util.setLocale(curlocale, this.context);
            try {
                // The response carries the new public key's modulus and exponent in the 7F 49
                // template.
                sendPublicKey(command, kp.getPublic(), tcpClient);
                return;
            } catch (AppletException e4) {
                return;
            } catch (AccessDeniedException e5) {
                ResponseSender.sendStatus((short) 27268, tcpClient);
                return;
            }
        } catch (Exception e7) {
            // Every exception from this method, a StatusWordException included, ends here, so
            // processCommand's catch never sees one from this handler.
            String e7String = e7.toString();
        }
    }

    /**
     * The cast to T is erased at run time, so the throwable is rethrown as it is without a throws
     * clause; the RuntimeException return type lets callers write throw sneakyThrow(e) so the
     * compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Opens both preference files, restores the PIN manager, creates the transmit manager, key
     * slots and ciphers, then restores the file system or builds an empty one; any exception not
     * handled inside is rethrown through sneakyThrow.
     */
    private GidsApplet(Context context) {
        super();
        try {
            try {
                // Each preference file is opened in its own try, so a failure here leaves the
                // fields null instead of stopping construction.
                fileSystemPrefs = context.getSharedPreferences("GIDS_FILE_SYSTEM", MODE_PRIVATE);
                fileSystemEditor = fileSystemPrefs.edit();
            } catch (Exception pe) {
                String pexception = pe.toString();
            }
            try {
                pinPrefs = context.getSharedPreferences("PIN", MODE_PRIVATE);
                pinEditor = pinPrefs.edit();
            } catch (Exception pe) {
                String pinException = pe.toString();
            }
            try {
                // The PIN manager has to exist before the file system step, because a fresh file
                // system is built with it.
                loadPinManager();
            } catch (Exception e) {
                pinManager = new GidsPINManager();
            }
            // The transmit manager is always new here, since it is not saved to preferences.
            this.transmitManager = new TransmitManager();
            this.keyRefs = new byte[1];
            this.keyFiles = new Object[1];
            this.pkcs1Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            try {
                this.oaepCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding ");
            } catch (Exception e2) {
                throw e2;
            }
            this.rawRsaCipher = Cipher.getInstance("RSA");
            try {
                // Loading failures, including a missing saved entry, are caught here and give an
                // empty file system rooted at 0x3f00.
                loadFileSystem();
            } catch (Exception e) {
                fileSystem = new GidsFileSystem(pinManager, transmitManager, (short) 0x3f00, emptyBytes, emptyBytes, emptyBytes);
            }
            // The context field is set last; the steps above use the constructor argument
            // directly.
            this.context = context;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

}
