// Stand-in for a national ID smart card, put into the USB reader stand-in
// (card.reader.usb.UsbCardReader.insert). It answers the ISO 7816-4 commands IDin sends:
// SELECT (by file id) and READ BINARY, VERIFY / CHANGE REFERENCE DATA / RESET RETRY COUNTER on
// one PIN with a PUK (3 tries each), MANAGE SECURITY ENVIRONMENT and PERFORM SECURITY OPERATION
// (compute digital signature over a DigestInfo, decipher) with its own RSA keys, command chaining
// and GET RESPONSE-free short answers. Files are put in by the host; protected ones need the PIN.
package idcard;

import card.reader.usb.UsbCardReader;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class PlainIdCard implements UsbCardReader.Card {
    private static final int TRIES = 3;

    private final Map<Integer, byte[]> files = new HashMap<>();
    private final Set<Integer> protectedFiles = new HashSet<>();
    private final Map<Integer, KeyPair> keys = new HashMap<>();
    private byte[] pin, puk;
    private int pinTries = TRIES, pukTries = TRIES;
    private boolean verified;
    private Integer selected;
    private int keyReference = -1;
    private final ByteArrayOutputStream chain = new ByteArrayOutputStream();

    public PlainIdCard(String pin, String puk) {
        this.pin = block(pin.getBytes());
        this.puk = block(puk.getBytes());
    }

    private static byte[] block(byte[] digits) {
        byte[] b = new byte[8];
        Arrays.fill(b, (byte) 0xFF);
        System.arraycopy(digits, 0, b, 0, Math.min(8, digits.length));
        return b;
    }

    public void putFile(int fileId, byte[] content, boolean needsPin) {
        files.put(fileId, content);
        if (needsPin) protectedFiles.add(fileId);
    }

    /** Makes an RSA key with the given reference and a self-signed certificate for it in fileId. */
    public X509Certificate issueKey(int fileId, int reference, String subject) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name(subject);
        Date now = new Date();
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                        new Date(now.getTime() + 365L * 24 * 3600 * 1000), name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        keys.put(reference, pair);
        putFile(fileId, certificate.getEncoded(), false);
        return certificate;
    }

    public int pinTriesLeft() {
        return pinTries;
    }

    @Override
    public synchronized byte[] atr() {
        verified = false;
        selected = null;
        keyReference = -1;
        chain.reset();
        return new byte[]{0x3B, 0x00};
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] ok(byte[] data) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) 0x90;
        return r;
    }

    @Override
    public synchronized byte[] transmit(byte[] apdu) {
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = new byte[0];
        int le = -1;
        if (apdu.length == 5) le = apdu[4] & 0xFF;
        else if (apdu.length > 5) {
            int lc = apdu[4] & 0xFF;
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
            if (apdu.length > 5 + lc) le = apdu[5 + lc] & 0xFF;
        }
        if ((cla & 0x10) != 0) {
            chain.write(data, 0, data.length);
            return sw(0x9000);
        }
        if (chain.size() > 0) {
            chain.write(data, 0, data.length);
            data = chain.toByteArray();
            chain.reset();
        }
        try {
            switch (ins) {
                case 0xA4:
                    int fid = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                    if (!files.containsKey(fid)) return sw(0x6A82);
                    selected = fid;
                    return sw(0x9000);
                case 0xB0:
                    if (selected == null) return sw(0x6986);
                    if (protectedFiles.contains(selected) && !verified) return sw(0x6982);
                    byte[] file = files.get(selected);
                    int offset = (p1 << 8) | p2;
                    if (offset >= file.length) return sw(0x6B00);
                    int n = Math.min(le == 0 ? 256 : le, file.length - offset);
                    return ok(Arrays.copyOfRange(file, offset, offset + n));
                case 0x20:
                    return checkPin(Arrays.copyOf(data, 8));
                case 0x24: {
                    byte[] answer = checkPin(Arrays.copyOf(data, 8));
                    if (answer.length == 2 && answer[0] == (byte) 0x90) pin = Arrays.copyOfRange(data, 8, 16);
                    return answer;
                }
                case 0x2C:
                    if (pukTries == 0) return sw(0x6983);
                    if (!Arrays.equals(puk, Arrays.copyOf(data, 8))) return sw(0x63C0 | --pukTries);
                    pukTries = TRIES;
                    pin = Arrays.copyOfRange(data, 8, 16);
                    pinTries = TRIES;
                    return sw(0x9000);
                case 0x22:
                    keyReference = data[2] & 0xFF;
                    return keys.containsKey(keyReference) ? sw(0x9000) : sw(0x6A88);
                case 0x2A:
                    if (!verified) return sw(0x6982);
                    KeyPair key = keys.get(keyReference);
                    if (key == null) return sw(0x6A88);
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    if (p1 == 0x9E && p2 == 0x9A) {
                        rsa.init(Cipher.ENCRYPT_MODE, key.getPrivate());
                        return ok(rsa.doFinal(data));
                    }
                    if (p1 == 0x80 && p2 == 0x86) {
                        rsa.init(Cipher.DECRYPT_MODE, key.getPrivate());
                        return ok(rsa.doFinal(data, 1, data.length - 1));
                    }
                    return sw(0x6A86);
                default:
                    return sw(0x6D00);
            }
        } catch (Exception e) {
            return sw(0x6F00);
        }
    }

    private byte[] checkPin(byte[] given) {
        if (pinTries == 0) return sw(0x6983);
        if (!Arrays.equals(pin, given)) {
            verified = false;
            return sw(0x63C0 | --pinTries);
        }
        pinTries = TRIES;
        verified = true;
        return sw(0x9000);
    }
}
