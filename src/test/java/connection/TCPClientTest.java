/*
 * Runs the phone's TCPClient against a desktop peer over loopback and checks the whole opening:
 * two plain queries, the key exchange, then a SELECT sent after the exchange and answered 9000. An
 * RSA key must exist under TCPClient.MASTER_ALIAS before the client starts. The connection events
 * the client posts to the handler are read only after the main looper has been idled.
 */
package connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import androidkeystore.AndroidKeyStoreProvider;
import desktop.DesktopPeer;
import prirobex.ConnectionEvent;

@RunWith(RobolectricTestRunner.class)
public class TCPClientTest {

    @Test
    public void desktopExchangesKeysAndTalksToTheCardEncrypted() throws Exception {
        AndroidKeyStoreProvider.register();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // A 1024-bit key, valid from now for 86,400,000 ms, which is one day.
        generator.initialize(new KeyPairGeneratorSpec.Builder(RuntimeEnvironment.getApplication()).setAlias(TCPClient.MASTER_ALIAS)
                .setKeySize(1024).setSubject(new X500Principal("CN=RSA_MASTER")).setSerialNumber(BigInteger.ONE)
                .setStartDate(new Date()).setEndDate(new Date(System.currentTimeMillis() + 86400000L)).build());
        generator.generateKeyPair();
        List<Integer> events = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), message -> events.add(message.what));
        int port;
        // Binding port 0 and closing at once yields a port the system has just found free, for the
        // phone side to listen on.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TCPClient phone = new TCPClient(RuntimeEnvironment.getApplication(), port, handler, null, null);
        try (DesktopPeer desktop = connect(port)) {
            assertEquals("3B7A1800010000006d4b65794f6e65", desktop.send(new byte[]{(byte) 0xFF}));
            assertEquals("mKeyOne-1.0-1", desktop.send(new byte[]{(byte) 0xFD}));
            assertEquals("FA", desktop.exchangeKeys());
            assertArrayEquals(new byte[]{(byte) 0x90, 0}, desktop.transmit(new byte[]{0, (byte) 0xA4, 4, 0, 0}));
        } finally {
            phone.stopClient();
        }
        // Messages posted to the handler wait on the main looper until it is idled here, so the
        // events list fills only at this point.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectionEvent.SUCCESS.getCode(), (int) events.get(0));
        assertTrue(events.toString(), events.contains(ConnectionEvent.CARD_INSERTED.getCode()));
    }

    private static DesktopPeer connect(int port) throws Exception {
        // Retries while the phone's listener is not up yet: 51 tries 100 ms apart, about 5 s in
        // all, and then the last ConnectException is thrown.
        for (int attempt = 0; ; attempt++) {
            try {
                return new DesktopPeer("127.0.0.1", port);
            } catch (ConnectException notYet) {
                if (attempt == 50) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }
}
