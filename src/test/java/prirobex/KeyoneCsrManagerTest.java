/*
 * Exercises KeyoneCsrManager against a Card that setUp personalizes before each test. The tests
 * cover PIN checks and PIN changes with their retry codes, unblocking and changing through the
 * admin secret, and the encrypted storage of the PIN across a session restart. They also cover key
 * lookup in AndroidKeyStore and on the card. Every assertion reads either a return value of the
 * manager or the card's applet and key fields.
 */
package prirobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's token API on a card personalized by APDUs. */
@RunWith(RobolectricTestRunner.class)
public class KeyoneCsrManagerTest {

    private Card card;
    private KeyoneCsrManager token;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The card is built and personalized again for each test, and the manager is made on the
        // same application context, so each test starts from the state that personalize() leaves.
        card = new Card(context).personalize();
        token = new KeyoneCsrManager(context);
    }

    @Test
    public void pinTriesAndChange() throws Exception {
        assertTrue(token.isAppletReady());
        // A wrong PIN returns 92 and the correct one returns 0. The wrong old PIN passed to
        // changeUserPin then returns 92 again, so a success resets the count.
        assertEquals(92, token.verifyUserPin("0000"));
        assertEquals(0, token.verifyUserPin(Card.PIN));
        assertEquals(92, token.changeUserPin("0000", "5678"));
        assertEquals(0, token.changeUserPin(Card.PIN, "5678"));
        assertEquals(0, token.verifyUserPin("5678"));
        // Two wrong tries in a row return 92 and then 91. The third call returns the blocked code,
        // even for the correct PIN 5678.
        assertEquals(92, token.verifyUserPin(Card.PIN));
        assertEquals(91, token.verifyUserPin(Card.PIN));
        assertEquals(ErrorCode.E_PIN_BLOCKED.getCode(), token.verifyUserPin(Card.PIN));
        assertEquals(ErrorCode.E_PIN_BLOCKED.getCode(), token.verifyUserPin("5678"));
    }

    @Test
    public void adminKeyUnblocksAndChanges() throws Exception {
        // Three wrong tries block the PIN, as pinTriesAndChange shows, so 9999 only verifies after
        // the unblock below.
        for (int i = 0; i < 3; i++) {
            token.verifyUserPin("0000");
        }
        assertFalse(token.unblockPin("guess", "9999"));
        assertTrue(token.unblockPin(Card.ADMIN, "9999"));
        assertEquals(0, token.verifyUserPin("9999"));

        assertFalse(token.changeAdminPin("guess", "new-admin"));
        assertFalse(card.applet.checkAdminKey(new byte[0]));
        assertTrue(token.changeAdminPin(Card.ADMIN, "new-admin"));
        // After the change, the old admin secret no longer unblocks and only the new one does.
        assertFalse(token.unblockPin(Card.ADMIN, "1111"));
        assertTrue(token.unblockPin("new-admin", "1111"));
    }

    @Test
    public void secretsStayUsableAndLeaveThePlainStoreWhenSessionsEncryptThem() throws Exception {
        // Restarting the session must leave the stored PIN in a form whose Base64-decoded bytes do
        // not contain the PIN text. ISO-8859-1 maps each byte to one character, so plain PIN
        // digits would show up in that string.
        token.endSession();
        token.beginSession();
        String stored = card.applet.pinPrefs.getString("PIN", "");
        assertFalse(new String(ApduUtil.fromBase64(stored), "ISO-8859-1").contains(Card.PIN));
        // The encrypted store must still check the user PIN and accept the admin secret.
        assertEquals(0, token.verifyUserPin(Card.PIN));
        assertTrue(token.unblockPin(Card.ADMIN, Card.PIN));
    }

    @Test
    public void findsTheKeysOfTheCard() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // Makes a 1024-bit RSA key under the alias cert-key, with a certificate valid for one day,
        // through the legacy KeyPairGeneratorSpec.
        generator.initialize(new KeyPairGeneratorSpec.Builder(RuntimeEnvironment.getApplication()).setAlias("cert-key")
                .setKeySize(1024).setSubject(new X500Principal("CN=cert-key")).setSerialNumber(BigInteger.ONE)
                .setStartDate(new Date()).setEndDate(new Date(System.currentTimeMillis() + 86400000L)).build());
        generator.generateKeyPair();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        X509Certificate cert = (X509Certificate) store.getCertificate("cert-key");
        // findPrivateKeyFor must map the certificate back to the same key object that the store
        // holds under its alias.
        assertEquals(store.getKey("cert-key", null), token.findPrivateKeyFor(cert));

        // The two-byte id selects the card's own key pair, and the public keys are compared by
        // their encodings.
        assertArrayEquals(card.key.getPublic().getEncoded(),
                token.findKeyPairById(new byte[]{(byte) 0xB0, (byte) 0x81}).getPublic().getEncoded());
        // After this command APDU is sent to the card, the manager reports the applet as not
        // ready.
        card.send("00de000000");
        assertFalse(token.isAppletReady());
    }
}
