package prirobex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import connection.TCPClient;

/**
 * A key container. Its FCP holds, under tag A5, the control reference templates the key may be
 * used in (B6 sign, B8 decipher, A4 authenticate), each with the key reference (83) and the
 * algorithm (80). An RSA key lives in the Android keystore under the saved alias, or, once
 * imported, in the file itself; a symmetric key (the admin key) is kept in the file, encrypted
 * after encryptAdminKey.
 */
public class CRTKeyFile extends ElementaryFile {

    private String keyName;
    private KeyPair keyPair;
    private byte[] symmetricKey;
    private byte[] wrapKey;

    public CRTKeyFile(short fileID, byte[] fcp) {
        super(fileID, fcp);
    }

    /** The key reference (tag 83) of the first template, or -1. */
    public byte getKeyReference() {
        short crt = findFcpTag((byte) 0xA5);
        for (int i = crt; crt >= 0 && i < crt + fcp[crt - 1]; i += 2 + fcp[i + 1]) {
            for (int j = i + 2; j < i + 2 + fcp[i + 1]; j += 2 + fcp[j + 1]) {
                if (fcp[j] == (byte) 0x83) {
                    return fcp[j + 2];
                }
            }
        }
        return -1;
    }

    public KeyPair GetKey() {
        return keyPair;
    }

    public String getKeyName() {
        return keyName;
    }

    public void SaveKey(String alias) {
        this.keyName = alias;
        this.keyPair = null;
    }

    /** Throws when the key has no control reference template of the given tag (B6, B8, A4). */
    public void CheckUsage(byte crtTag, byte algorithm) throws CardException {
        short crt = findFcpTag((byte) 0xA5);
        for (int i = crt; crt >= 0 && i < crt + fcp[crt - 1]; i += 2 + fcp[i + 1]) {
            if (fcp[i] == crtTag) {
                return;
            }
        }
        throw CardException.create();
    }

    public byte[] GetSymmectricKey() throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (wrapKey == null || symmetricKey == null) {
            return symmetricKey;
        }
        return GidsPINManager.crypt(Cipher.DECRYPT_MODE, wrapKey, symmetricKey);
    }

    public void setSymetricKey(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.symmetricKey = wrapKey == null ? key : GidsPINManager.crypt(Cipher.ENCRYPT_MODE, wrapKey, key);
    }

    /** Keeps the admin key encrypted from now on (nothing to do when it already is). */
    public void encryptAdminKey() throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (wrapKey != null || symmetricKey == null) {
            return;
        }
        wrapKey = GidsPINManager.newWrapKey();
        symmetricKey = GidsPINManager.crypt(Cipher.ENCRYPT_MODE, wrapKey, symmetricKey);
    }

    /**
     * Imports the key template A5 at offset (its value is length bytes long): tag 87 holds a
     * symmetric key; tags 81 (modulus), 82 (public exponent) and 83 (private exponent) an RSA key.
     */
    public void importKey(byte[] buffer, short offset, short length, TCPClient tcpClient) throws AppletException {
        try {
            BigInteger[] rsa = new BigInteger[3];
            short i = (short) (offset + 1 + TlvParser.lengthFieldSize(buffer, (short) (offset + 1)));
            short end = (short) (i + length);
            while (i < end) {
                byte tag = buffer[i];
                short len = TlvParser.decodeLength(buffer, (short) (i + 1));
                short value = (short) (i + 1 + TlvParser.lengthFieldSize(buffer, (short) (i + 1)));
                byte[] data = new byte[len];
                System.arraycopy(buffer, value, data, 0, len);
                if (tag == (byte) 0x87) {
                    setSymetricKey(data);
                } else if (tag >= (byte) 0x81 && tag <= (byte) 0x83) {
                    rsa[tag - (byte) 0x81] = new BigInteger(1, data);
                }
                i = (short) (value + len);
            }
            if (rsa[0] != null && rsa[1] != null && rsa[2] != null) {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                keyPair = new KeyPair(factory.generatePublic(new RSAPublicKeySpec(rsa[0], rsa[1])),
                        factory.generatePrivate(new RSAPrivateKeySpec(rsa[0], rsa[2])));
                keyName = null;
            }
        } catch (Exception e) {
            throw AppletException.create();
        }
    }

    @Override
    void clearContents() {
        keyPair = null;
        symmetricKey = null;
        keyName = null;
    }

    private static final long serialVersionUID = 1L;
}
