package prirobex;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import connection.TCPClient;

/**
 * The user PIN (reference 80) with its retry counter, and the admin authentication by the
 * symmetric key chosen with MANAGE SECURITY ENVIRONMENT. Until a PIN is set the card is being
 * personalized and both checks pass. Which authentications were made is card-session state, kept
 * out of the saved object and dropped by resetPIN (SELECT of the applet).
 */
public class GidsPINManager implements java.io.Serializable {

    private static final byte MAX_TRIES = 3;

    private byte[] pin;
    private byte[] wrapKey;
    private byte triesLeft = MAX_TRIES;

    private static boolean userAuthenticated;
    private static boolean adminAuthenticated;
    private static CRTKeyFile authenticationKey;
    private static byte[] cardChallenge;

    public boolean CheckUserAuthentication() {
        return pin == null || userAuthenticated;
    }

    public boolean CheckExternalOrMutualAuthentication() {
        return pin == null || adminAuthenticated;
    }

    public void resetPIN() {
        userAuthenticated = false;
        adminAuthenticated = false;
        cardChallenge = null;
    }

    public void SetKeyReference(CRTKeyFile key) {
        authenticationKey = key;
        cardChallenge = null;
    }

    public void setPIN(byte[] newPin) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        pin = wrapKey == null ? newPin : crypt(Cipher.ENCRYPT_MODE, wrapKey, newPin);
        triesLeft = MAX_TRIES;
    }

    /** Returns 0, 90 + the tries left after a wrong PIN, or 29 once the PIN is blocked. */
    public int processVerifyPin(byte[] candidate) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (pin == null) {
            return ErrorCode.E_WRONG_PIN.getCode();
        }
        if (triesLeft == 0) {
            return ErrorCode.E_PIN_BLOCKED.getCode();
        }
        byte[] plain = wrapKey == null ? pin : crypt(Cipher.DECRYPT_MODE, wrapKey, pin);
        if (Arrays.equals(plain, candidate)) {
            triesLeft = MAX_TRIES;
            userAuthenticated = true;
            return ErrorCode.SUCCESSFUL.getCode();
        }
        triesLeft--;
        userAuthenticated = false;
        return triesLeft == 0 ? ErrorCode.E_PIN_BLOCKED.getCode() : 90 + triesLeft;
    }

    public int processChangePin(byte[] oldPin, byte[] newPin) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int result = processVerifyPin(oldPin);
        if (result == ErrorCode.SUCCESSFUL.getCode()) {
            setPIN(newPin);
        }
        return result;
    }

    /** Keeps the PIN encrypted from now on (nothing to do when it already is). */
    public void encryptPin() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (wrapKey != null || pin == null) {
            return;
        }
        wrapKey = newWrapKey();
        pin = crypt(Cipher.ENCRYPT_MODE, wrapKey, pin);
    }

    /** VERIFY: Lc 0 asks for the state; otherwise the data is the PIN. */
    public void processVerify(ApduCommand command, TCPClient tcpClient) throws Exception {
        byte[] payload = command.getPayload();
        if (payload[2] != 0 || payload[3] != (byte) 0x80) {
            ResponseSender.sendStatus((short) 0x6A86, tcpClient);
        }
        short lc = command.getLc();
        if (lc == 0) {
            reply(userAuthenticated ? ErrorCode.SUCCESSFUL.getCode()
                    : triesLeft == 0 ? ErrorCode.E_PIN_BLOCKED.getCode() : 90 + triesLeft, tcpClient);
            return;
        }
        reply(processVerifyPin(Arrays.copyOfRange(payload, 5, 5 + lc)), tcpClient);
    }

    /** CHANGE REFERENCE DATA: P1 00 with the old PIN followed by the new one; P1 01 sets the first PIN. */
    public void processChangeReferenceData(ApduCommand command, TCPClient tcpClient) throws Exception {
        byte[] payload = command.getPayload();
        short lc = command.getLc();
        if (payload[3] != (byte) 0x80) {
            ResponseSender.sendStatus((short) 0x6A86, tcpClient);
        }
        if (payload[2] == 1 && pin == null) {
            setPIN(Arrays.copyOfRange(payload, 5, 5 + lc));
            reply(ErrorCode.SUCCESSFUL.getCode(), tcpClient);
        } else if (payload[2] == 0 && pin != null) {
            int oldLength = (wrapKey == null ? pin : crypt(Cipher.DECRYPT_MODE, wrapKey, pin)).length;
            if (lc <= oldLength) {
                ResponseSender.sendStatus((short) 0x6700, tcpClient);
            }
            reply(processChangePin(Arrays.copyOfRange(payload, 5, 5 + oldLength),
                    Arrays.copyOfRange(payload, 5 + oldLength, 5 + lc)), tcpClient);
        } else {
            ResponseSender.sendStatus((short) 0x6A86, tcpClient);
        }
    }

    /** RESET RETRY COUNTER after admin authentication: P1 02 with a new PIN, P1 03 without. */
    public void processResetRetryCounter(ApduCommand command, TCPClient tcpClient) throws Exception {
        byte[] payload = command.getPayload();
        if (!CheckExternalOrMutualAuthentication()) {
            ResponseSender.sendStatus((short) 0x6982, tcpClient);
        }
        if (payload[2] == 2) {
            setPIN(Arrays.copyOfRange(payload, 5, 5 + command.getLc()));
        } else if (payload[2] == 3) {
            triesLeft = MAX_TRIES;
        } else {
            ResponseSender.sendStatus((short) 0x6A86, tcpClient);
        }
        reply(ErrorCode.SUCCESSFUL.getCode(), tcpClient);
    }

    /**
     * GENERAL AUTHENTICATE with the key set by MSE: 7C 02 81 00 asks for an 8-byte card challenge
     * (answer 7C 0A 81 08 RC); 7C 12 82 10 E, where E is the key's 3DES-CBC encryption of RC
     * followed by the host's challenge RH, authenticates the admin and is answered with
     * 7C 0A 82 08 and the encryption of RH.
     */
    public void processGeneralAuthenticate(ApduCommand command, TCPClient tcpClient) throws Exception {
        byte[] payload = command.getPayload();
        if (authenticationKey == null || payload[5] != 0x7C) {
            ResponseSender.sendStatus((short) 0x6985, tcpClient);
        }
        byte[] key = authenticationKey.GetSymmectricKey();
        byte[] response;
        if (payload[7] == (byte) 0x81) {
            cardChallenge = new byte[8];
            new SecureRandom().nextBytes(cardChallenge);
            response = new byte[]{0x7C, 0x0A, (byte) 0x81, 0x08, 0, 0, 0, 0, 0, 0, 0, 0};
            System.arraycopy(cardChallenge, 0, response, 4, 8);
        } else if (payload[7] == (byte) 0x82 && payload[8] == 0x10 && cardChallenge != null) {
            byte[] plain = des(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(payload, 9, 25));
            boolean match = Arrays.equals(Arrays.copyOfRange(plain, 0, 8), cardChallenge);
            cardChallenge = null;
            adminAuthenticated = match;
            if (!match) {
                ResponseSender.sendStatus((short) 0x6982, tcpClient);
            }
            response = new byte[]{0x7C, 0x0A, (byte) 0x82, 0x08};
            response = Arrays.copyOf(response, 12);
            System.arraycopy(des(Cipher.ENCRYPT_MODE, key, Arrays.copyOfRange(plain, 8, 16)), 0, response, 4, 8);
        } else {
            ResponseSender.sendStatus((short) 0x6A80, tcpClient);
            return;
        }
        if (tcpClient != null) {
            command.sendWithStatusOk(response, (short) 0, (short) response.length, tcpClient);
        }
    }

    /** GET DATA of 7F71: 7F71 06 97 01 (tries left) 93 01 (tries allowed). */
    public void returnPINStatus(ApduCommand command, short tag, TCPClient tcpClient) {
        if (tag != (short) 0x7F71) {
            ResponseSender.sendStatus((short) 0x6A88, tcpClient);
        }
        byte[] status = {0x7F, 0x71, 0x06, (byte) 0x97, 0x01, triesLeft, (byte) 0x93, 0x01, MAX_TRIES};
        if (tcpClient != null) {
            command.sendWithStatusOk(status, (short) 0, (short) status.length, tcpClient);
        }
    }

    /** Sends the status word of an ErrorCode result without ending the command, so it is saved. */
    private static void reply(int result, TCPClient tcpClient) {
        String sw = result == ErrorCode.SUCCESSFUL.getCode() ? "9000"
                : result == ErrorCode.E_PIN_BLOCKED.getCode() ? "6983"
                : result > 90 ? "63c" + (result - 90) : "6982";
        if (tcpClient != null) {
            tcpClient.sendMessage(sw);
        }
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    static byte[] newWrapKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    static byte[] crypt(int mode, byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    private static final long serialVersionUID = 1L;
}
