package desktop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the desktop program that uses the phone's software card over the USB or Wi-Fi
 * link. Frames to the phone are a 4-byte little-endian length and the bytes; the phone answers
 * with one hex text line. After the FA key exchange (a fresh AES-256 key and IV sent under the
 * phone's RSA public key) each APDU goes AES-CBC encrypted and each answer comes back so.
 */
public class DesktopPeer implements AutoCloseable {

    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;
    private SecretKeySpec key;
    private IvParameterSpec iv;

    public DesktopPeer(String host, int port) throws IOException {
        socket = new Socket(host, port);
        socket.setSoTimeout(20000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        out = socket.getOutputStream();
    }

    /** Sends one frame and returns the answer line. */
    public String send(byte[] frame) throws IOException {
        int n = frame.length;
        out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        out.write(frame);
        out.flush();
        return in.readLine();
    }

    /** FB (public key), then FA with the encrypted "Key:..;IV:..;"; returns the phone's answer. */
    public String exchangeKeys() throws Exception {
        PublicKey phoneKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(hex(send(new byte[]{(byte) 0xFB}))));
        byte[] aes = new byte[32];
        byte[] vector = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(aes);
        random.nextBytes(vector);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, phoneKey);
        byte[] sealed = rsa.doFinal(("Key:" + hex(aes) + ";IV:" + hex(vector) + ";").getBytes(StandardCharsets.US_ASCII));
        byte[] frame = new byte[sealed.length + 1];
        frame[0] = (byte) 0xFA;
        System.arraycopy(sealed, 0, frame, 1, sealed.length);
        String answer = send(frame);
        key = new SecretKeySpec(aes, "AES");
        iv = new IvParameterSpec(vector);
        return answer;
    }

    /** Sends an APDU encrypted and returns the decrypted answer (data and status word). */
    public byte[] transmit(byte[] apdu) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        String line = send(cipher.doFinal(apdu));
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(hex(line));
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    public static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
