package prirobex;

import android.content.Context;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidkeystore.AndroidKeyStoreProvider;
import connection.TCPClient;

/** Drives the software card through GidsApplet.processCommand as TCPClient does, and personalizes it. */
public final class Card {
    public static final String PIN = "1234";
    public static final String ADMIN = "admin-pass";

    final List<String> answers = new ArrayList<>();
    final GidsApplet applet;
    final TCPClient link;
    KeyPair key;

    /** A new applet instance each time, loading what the last one saved, as after a restart. */
    public Card(Context context) throws Exception {
        AndroidKeyStoreProvider.register();
        java.lang.reflect.Field instance = GidsApplet.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        applet = GidsApplet.getInstance(context);
        link = new TCPClient("127.0.0.1", 0, null, null, null) {
            @Override
            public void sendMessage(String message) {
                answers.add(message.toLowerCase());
            }
        };
    }

    /** Sends the APDU zero-padded to 255 bytes; returns the answers joined by "|". */
    public String send(String hex) {
        answers.clear();
        byte[] apdu = Arrays.copyOf(ApduUtil.hexToBytes(hex), 255);
        applet.processCommand(new ApduCommand(apdu), link);
        return String.join("|", answers);
    }

    /** Header, Lc and data; data over 250 bytes (what fits the 255-byte command) goes in a chain. */
    String command(String header, String data) {
        String answer = "";
        for (int at = 0; at < data.length(); at += 500) {
            String part = data.substring(at, Math.min(data.length(), at + 500));
            String cla = at + 500 < data.length() ? "10" : header.substring(0, 2);
            answer = send(cla + header.substring(2) + String.format("%02x", part.length() / 2) + part);
        }
        return answer;
    }

    static String tlv(String tag, String value) {
        int n = value.length() / 2;
        return tag + (n < 128 ? String.format("%02x", n) : n < 256 ? String.format("81%02x", n) : String.format("82%04x", n)) + value;
    }

    static String hex(byte[] bytes) {
        return ApduUtil.toHex(bytes).toLowerCase();
    }

    /** The app's admin key: SHA-1 of the UTF-16LE password, then 01 01 01 01. */
    static byte[] adminKey(String password) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-16LE")), 24);
        Arrays.fill(key, 20, 24, (byte) 1);
        return key;
    }

    /**
     * Reset, then five data-object files (read always, update and delete with the PIN), the key container
     * B081 (key reference 81) holding an imported RSA key, and the admin key B080 as the seventh
     * file; then the PIN and activation.
     */
    public Card personalize() throws Exception {
        send("00a4040000");
        send("00de000000");
        for (String fid : new String[]{"a000", "a010", "a011", "a012", "a013"}) {
            command("00e00000", tlv("62", "820139" + "8302" + fid + "8c0443101000"));
        }
        command("00e00000", tlv("62", "820118" + "8302b081" + "8c050f10101000"
                + tlv("a5", tlv("b6", "830181") + tlv("b8", "830181"))));
        command("00e00000", tlv("62", "820118" + "8302b080" + "8c03060020" + tlv("a5", tlv("a4", "830180"))));
        command("00db3fff", tlv("70", "840180" + tlv("a5", tlv("87", hex(adminKey(ADMIN))))));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        key = generator.generateKeyPair();
        BigInteger d = ((RSAPrivateKey) key.getPrivate()).getPrivateExponent();
        RSAPublicKey pub = (RSAPublicKey) key.getPublic();
        command("00db3fff", tlv("70", "840181" + tlv("a5", tlv("81", hex(ApduUtil.bigIntegerToBytes(pub.getModulus())))
                + tlv("82", hex(ApduUtil.bigIntegerToBytes(pub.getPublicExponent()))) + tlv("83", hex(ApduUtil.bigIntegerToBytes(d))))));
        command("00240180", hex(PIN.getBytes("UTF-8")));
        command("00440000", "3f00");
        return this;
    }
}
