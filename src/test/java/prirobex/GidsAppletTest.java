/*
 * Exercises GidsApplet through Card, freshly personalized for each test, sending hex APDUs and
 * comparing hex answers that end in the status word. Some tests replace card with a new Card to
 * simulate a restart, relying on the applet loading what the previous instance saved. The admin
 * tests compute the 3DES challenge-response on the host side with the same key derivation Card
 * uses.
 */
package prirobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GidsAppletTest {

    /**
     * Replaced with a new Card where a test simulates a restart; the new one is not personalized
     * again.
     */
    private Card card;

    @Before
    public void setUp() throws Exception {
        card = new Card(RuntimeEnvironment.getApplication()).personalize();
    }

    /**
     * VERIFY for PIN reference 80 with the PIN's UTF-8 bytes as data.
     */
    private String verify(String pin) throws Exception {
        return card.command("00200080", Card.hex(pin.getBytes("UTF-8")));
    }

    @Test
    public void wrongPinCountsDownThenBlocks() throws Exception {
        // 63Cx counts remaining tries, two then one, then 6983 once blocked, after which even the
        // right PIN and an empty VERIFY get 6983.
        assertEquals("63c2", verify("0000"));
        assertEquals("63c1", verify("0000"));
        assertEquals("6983", verify("0000"));
        assertEquals("6983", verify(Card.PIN));
        assertEquals("6983", card.send("0020008000"));
    }

    @Test
    public void cardStateSurvivesARestart() throws Exception {
        // A failed try before the restart still counts after it; the public key read back starts
        // 7f49 8188 then tag 81 with length 80, the 128-byte modulus.
        assertEquals("63c2", verify("0000"));
        card = new Card(RuntimeEnvironment.getApplication());
        assertEquals("63c1", verify("0000"));
        assertEquals("9000", verify(Card.PIN));
        assertTrue(card.send("00cb3fff0a7008840181a5037f498000").startsWith("7f498188818180"));
    }

    @Test
    public void pinChangesAndAdminKeyResetsIt() throws Exception {
        // The data "12345678" is the old PIN followed by the new one, so 5678 becomes the PIN;
        // unblocking is refused with 6982 until the admin key has authenticated.
        assertEquals("9000", card.command("00240080", Card.hex("12345678".getBytes("UTF-8"))));
        assertEquals("9000", verify("5678"));
        assertEquals("63c2", verify(Card.PIN));
        assertEquals("6982", card.command("002c0280", Card.hex("4321".getBytes("UTF-8"))));

        // MSE selects admin key 80; the card's challenge is the 8 bytes after 7c0a8108, and the
        // host proves the key by 3DES-CBC encrypting that challenge followed by its own under a
        // zero IV.
        assertEquals("9000", card.command("0022c1a4", "830180"));
        String challenge = card.command("00870000", "7c028100");
        assertTrue(challenge, challenge.startsWith("7c0a8108") && challenge.endsWith("9000"));
        byte[] hostChallenge = {1, 2, 3, 4, 5, 6, 7, 8};
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Card.adminKey(Card.ADMIN), "DESede"), new IvParameterSpec(new byte[8]));
        byte[] proof = des.doFinal(concat(ApduUtil.hexToBytes(challenge.substring(8, 24)), hostChallenge));
        String answer = card.command("00870000", "7c128210" + Card.hex(proof));
        // The card must answer the host challenge alone encrypted under a fresh zero IV, proving
        // it holds the same key.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Card.adminKey(Card.ADMIN), "DESede"), new IvParameterSpec(new byte[8]));
        assertEquals("7c0a8208" + Card.hex(des.doFinal(hostChallenge)) + "9000", answer);

        // Only after that mutual proof does the unblock with a new PIN succeed.
        assertEquals("9000", card.command("002c0280", Card.hex("4321".getBytes("UTF-8"))));
        assertEquals("9000", verify("4321"));
    }

    @Test
    public void wrongAdminKeyDoesNotAuthenticate() throws Exception {
        card.command("0022c1a4", "830180");
        String challenge = card.command("00870000", "7c028100");
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        // A key derived from the wrong password gets 6982, and the admin-only reset after it is
        // refused too.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Card.adminKey("guess"), "DESede"), new IvParameterSpec(new byte[8]));
        byte[] proof = des.doFinal(concat(ApduUtil.hexToBytes(challenge.substring(8, 24)), new byte[8]));
        assertEquals("6982", card.command("00870000", "7c128210" + Card.hex(proof)));
        assertEquals("6982", card.send("002c038000"));
    }

    @Test
    public void signsAndDeciphersWithTheImportedKeyAfterPinVerification() throws Exception {
        // Selecting the key for signing is refused before VERIFY; afterwards the modulus is hex 14
        // to 270 (128 bytes after 7f49 8188 818180) and the exponent hex 274 to 280 (3 bytes after
        // 8203).
        assertEquals("6982", card.command("002241b6", "800112840181"));
        verify(Card.PIN);
        String publicKey = card.send("00cb3fff0a7008840181a5037f498000");
        assertTrue(publicKey, publicKey.startsWith("7f498188818180") && publicKey.endsWith("9000"));
        BigInteger modulus = new BigInteger(1, ApduUtil.hexToBytes(publicKey.substring(14, 270)));
        BigInteger exponent = new BigInteger(1, ApduUtil.hexToBytes(publicKey.substring(274, 280)));

        assertEquals("9000", card.command("002241b6", "800112840181"));
        byte[] data = "hello".getBytes("UTF-8");
        // The SHA-256 DigestInfo prefix goes before the hash, so the card's PSO signature verifies
        // as ordinary SHA256withRSA; the first 256 hex digits are the 128-byte signature.
        byte[] digestInfo = concat(ApduUtil.hexToBytes("3031300d060960864801650304020105000420"),
                MessageDigest.getInstance("SHA-256").digest(data));
        String signature = card.send("002a9e9a" + String.format("%02x", digestInfo.length) + Card.hex(digestInfo) + "00");
        assertTrue(signature, signature.endsWith("9000"));

        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent)));
        check.update(data);
        assertTrue(check.verify(ApduUtil.hexToBytes(signature.substring(0, 256))));
        assertEquals(((java.security.interfaces.RSAPublicKey) card.key.getPublic()).getModulus(), modulus);

        // With the key selected for deciphering, the card strips PKCS#1 padding and answers the
        // plaintext followed by 9000.
        assertEquals("9000", card.command("002241b8", "800142840181"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, card.key.getPublic());
        assertEquals(Card.hex(data) + "9000", card.command("002a8086", Card.hex(rsa.doFinal(data))));
    }

    @Test
    public void dataObjectsGoInChainsAndComeOutWithGetResponse() throws Exception {
        verify(Card.PIN);
        // Tag df20 with 300 bytes takes an 82012c length, 305 bytes in all; the first read returns
        // 256 bytes and 6131, and GET RESPONSE with Le 31 returns the remaining 0x31 = 49.
        String object = Card.tlv("df20", "ab".repeat(300));
        assertEquals("9000", card.command("00dba010", object));
        String first = card.send("00cba010045c02df2000");
        assertEquals(object.substring(0, 512) + "6131", first);
        assertEquals(object.substring(512) + "9000", card.send("00c0000031"));
        // An absent tag answers 6a88; once the file is deleted the same read answers 6a82.
        assertEquals("6a88", card.send("00cba010045c02df2100"));

        assertEquals("9000", card.command("00e40000", "a010"));
        assertEquals("6a82", card.send("00cba010045c02df2000"));
    }

    @Test
    public void terminatedCardStaysTerminated() throws Exception {
        // After TERMINATE, even a new instance refuses CREATE FILE with 6985.
        assertEquals("9000", card.send("00e6000000"));
        card = new Card(RuntimeEnvironment.getApplication());
        assertEquals("6985", card.command("00e00000", Card.tlv("62", "820139" + "8302a020")));
    }

    @Test
    public void dataObjectsNeedThePin() throws Exception {
        // Without VERIFY, PUT DATA gets 6982, and GET RESPONSE with nothing pending gets 6985.
        assertEquals("6982", card.command("00dba000", "df1f0101"));
        assertEquals("6985", card.send("00c0000000"));
    }

    @Test
    public void aDeletedFileCanBeMadeAgain() throws Exception {
        verify(Card.PIN);
        String a020 = Card.tlv("62", "820139" + "8302a020" + "8c0443101000");
        assertEquals("9000", card.command("00e00000", a020));
        assertEquals("9000", card.command("00e40000", "a010"));
        assertEquals("9000", card.command("00e40000", "a020"));
        assertEquals("9000", card.command("00e00000", a020));
    }

    @Test
    public void anEmptyFcpElementIsAccepted() throws Exception {
        // An empty a500 element inside the FCP does not stop the file from being created.
        assertEquals("9000", card.command("00e00000", Card.tlv("62", "820139" + "a500" + "8302a020")));
    }

    @Test
    public void aFailingCommandAnswersOneStatusWord() throws Exception {
        verify(Card.PIN);
        // Truncated or malformed commands answer 6f00 alone, with no data before it; this key-pair
        // generation command answers 6a81.
        assertEquals("6f00", card.send("002241b6ff"));
        assertEquals("6f00", card.send("00dba010ff"));
        assertEquals("6f00", card.command("002a8086", "01020304"));
        assertEquals("6a81", card.command("00470000", "ac06800105830181"));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
