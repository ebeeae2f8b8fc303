package ir.co.quaberex.dastinemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import card.reader.usb.UsbCardReader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import idcard.PlainIdCard;

import ir.co.quaberex.dastinelib.Crypto;
import ir.co.quaberex.dastinemodule.service.DastineServerService;

import java.net.URI;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A web page's WebSocket client against the signing service, with the stand-in ID card in a USB reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DastineServerTest {
    /**
     * Used both to issue the card's key and to select that key through the service.
     */
    private static final String SUBJECT = "CN=Card Holder";
    /**
     * Filled by onMessage on the client's own thread; the blocking queue lets reply() poll it from
     * the test thread.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private PlainIdCard card;
    private X509Certificate certificate;
    private WebSocketClient page;

    @Before
    public void setUp() throws Exception {
        // PIN 1234, with 87654321 as the second credential, the same pairing as in CryptoIDinTest.
        card = new PlainIdCard("1234", "87654321");
        certificate = card.issueKey(0x0201, 1, SUBJECT);
        // signature image file: a TLV holding the TLV of the image
        card.putFile(0x0005, new byte[]{0x70, 5, (byte) 0x80, 3, 'i', 'm', 'g'}, true);
        UsbCardReader.plug().insert(card);

        App app = (App) RuntimeEnvironment.getApplication();
        // Robolectric only records startForegroundService; the recorded intent is then used to
        // build and start the service for real, with startId 1.
        ContextCompat.startForegroundService(app, new Intent(app, DastineServerService.class));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DastineServerService.class, started).create().startCommand(0, 1);

        // Only onMessage acts; open, close and errors are ignored, and a failed connect shows up
        // in the open flag below.
        page = new WebSocketClient(new URI("ws://127.0.0.1:51356")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { replies.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // the server binds on its own thread, so a first try can come before it listens
        boolean open = page.connectBlocking(10, TimeUnit.SECONDS);
        // Up to 50 further tries, 100 ms apart, after the first 10 s attempt.
        for (int i = 0; !open && i < 50; i++) {
            Thread.sleep(100);
            open = page.reconnectBlocking();
        }
        assertTrue(open);
    }

    @After
    public void tearDown() throws Exception {
        // closeBlocking waits for the close handshake before the reader is unplugged.
        page.closeBlocking();
        UsbCardReader.unplugAll();
    }

    /**
     * Assumes the next message received is the answer to this command.
     */
    private JsonObject call(String json) throws InterruptedException {
        page.send(json);
        return reply();
    }

    /**
     * Waits for at most 20 s in 20 ms polls, idling the main looper each turn so that main-thread
     * work a reply may wait on gets to run.
     */
    private JsonObject reply() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = replies.poll(20, TimeUnit.MILLISECONDS);
            if (message != null) return JsonParser.parseString(message).getAsJsonObject();
        }
        // fail throws, so the return is never reached; it only satisfies the compiler.
        fail("no reply");
        return null;
    }

    /**
     * Throws NullPointerException when the reply has no Result field.
     */
    private static String result(JsonObject reply) {
        return reply.get("Result").getAsString();
    }

    /** The screen a command opened, created from the intent it was started with. */
    private <T extends Activity> ActivityController<T> opened(Class<T> type) throws InterruptedException {
        // Waits for at most 10 s for any started activity; the first one found must be of the
        // requested type, and setup() runs create, start and resume on it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                assertEquals(type.getName(), intent.getComponent().getClassName());
                return Robolectric.buildActivity(type, intent).setup();
            }
            Thread.sleep(20);
        }
        fail("no screen opened");
        return null;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void plainCommandsAnswer() throws Exception {
        // The reply echoes the command name along with its Result.
        JsonObject version = call("{\"command\":\"GetVersion\"}");
        assertEquals("GetVersion", version.get("command").getAsString());
        assertEquals("Security / 2.8.0", result(version));

        String text = "سلام AB";
        // The text mixes Persian letters and ASCII; the Base64 returned by UnicodeToBase64 is fed
        // back unchanged and must give the same text.
        String b64 = result(call("{\"command\":\"UnicodeToBase64\",\"data\":\"" + text + "\"}"));
        assertEquals(text, result(call("{\"command\":\"Base64ToUnicode\",\"data\":\"" + b64 + "\"}")));

        // An unknown command gets "19".
        assertEquals("19", result(call("{\"command\":\"NoSuchCommand\"}")));
    }

    @Test
    public void badConfigSignatureRefusesCommandsButNotTheNextConfig() throws Exception {
        // The signature AAAA does not check out: SetConfig answers "86", and the same code then
        // comes back for an ordinary GetVersion.
        String config = "<Configuration><PINWindowTimeout>5</PINWindowTimeout><Signature>AAAA</Signature></Configuration>";
        assertEquals("86", result(call("{\"command\":\"SetConfig\",\"config\":\"" + config + "\"}")));
        assertEquals("86", result(call("{\"command\":\"GetVersion\"}")));
        // a config without a signature is read (and found malformed), not refused
        assertEquals("85", result(call("{\"command\":\"SetConfig\",\"config\":\"<Configuration/>\"}")));
    }

    @Test
    public void certificatesOfTheCardAreFoundAndSignWithThePinTypedIn() throws Exception {
        // The list comes back as Base64 text; after decoding, the subject must appear followed by
        // the separator '|'.
        String found = Crypto.base64ToUnicode(result(call("{\"command\":\"FindCertificateFromToken\"}")));
        assertTrue(found, found.contains(SUBJECT + "|"));
        assertEquals("0", result(call("{\"command\":\"SelectCertificateFromTokenBySubject\",\"subject\":\"" + SUBJECT + "\"}")));

        String data = Base64.getEncoder().encodeToString("to be signed".getBytes("UTF-8"));
        // Sign does not answer at once, so it is sent without call(); the reply is read only after
        // the PIN screen's OK.
        page.send("{\"command\":\"Sign\",\"data\":\"" + data + "\",\"hash\":\"SHA1\"}");
        Activity pinScreen = opened(EnterPinAct.class).get();
        type(pinScreen, R.id.et_pass, "1234");
        pinScreen.findViewById(R.id.btn_ok).performClick();

        JsonObject signed = reply();
        assertEquals("Sign", signed.get("command").getAsString());
        // The result is a bare RSA signature over the data bytes with SHA-1, checked with the
        // public key of the issued certificate.
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(certificate.getPublicKey());
        check.update("to be signed".getBytes("UTF-8"));
        assertTrue(check.verify(Base64.getDecoder().decode(result(signed))));
    }

    @Test
    public void signScreenUsesTheRequestedHashAndAnswersACancel() throws Exception {
        assertEquals("0", result(call("{\"command\":\"SelectCertificateFromTokenBySubject\",\"subject\":\"" + SUBJECT + "\"}")));
        String data = Base64.getEncoder().encodeToString("to be signed".getBytes("UTF-8"));
        page.send("{\"command\":\"Sign\",\"data\":\"" + data + "\",\"hash\":\"SHA256\"}");
        Activity pinScreen = opened(EnterPinAct.class).get();
        type(pinScreen, R.id.et_pass, "1234");
        pinScreen.findViewById(R.id.btn_ok).performClick();
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(certificate.getPublicKey());
        check.update("to be signed".getBytes("UTF-8"));
        assertTrue(check.verify(Base64.getDecoder().decode(result(reply()))));

        // The second Sign is cancelled on its PIN screen and answered with "18" under the command
        // Sign.
        page.send("{\"command\":\"Sign\",\"data\":\"" + data + "\",\"hash\":\"SHA256\"}");
        opened(EnterPinAct.class).get().findViewById(R.id.btn_cancel).performClick();
        JsonObject cancelled = reply();
        assertEquals("Sign", cancelled.get("command").getAsString());
        assertEquals("18", result(cancelled));
    }

    @Test
    public void pinPromptsAnswerACancelOrBack() throws Exception {
        page.send("{\"command\":\"ChangePIN\"}");
        // Cancel on the ChangePIN screen gives "18" under ChangePIN.
        opened(ChangePinActivity.class).get().findViewById(R.id.btn_cancel).performClick();
        JsonObject change = reply();
        assertEquals("ChangePIN", change.get("command").getAsString());
        assertEquals("18", result(change));

        assertEquals("0", result(call("{\"command\":\"SelectCertificateFromTokenBySubject\",\"subject\":\"" + SUBJECT + "\"}")));
        page.send("{\"command\":\"ReadSignatureImage\"}");
        ActivityController<GeneralEnterPinActivity> prompt = opened(GeneralEnterPinActivity.class);
        // Back instead of cancel; the prompt is then destroyed before the reply is read, and the
        // answer is again "18".
        prompt.get().onBackPressed();
        prompt.pause().stop().destroy();
        JsonObject image = reply();
        assertEquals("ReadSignatureImage", image.get("command").getAsString());
        assertEquals("18", result(image));
    }

    @Test
    public void changePinWithAWrongOldPinAnswersTheTriesLeft() throws Exception {
        page.send("{\"command\":\"ChangePIN\"}");
        Activity screen = opened(ChangePinActivity.class).get();
        // 9999 is not the PIN: the reply is "92" and the card has 2 tries left afterwards.
        type(screen, R.id.et_oldpin, "9999");
        type(screen, R.id.et_newpin, "4321");
        type(screen, R.id.et_confirmpin, "4321");
        screen.findViewById(R.id.btn_ok).performClick();

        JsonObject changed = reply();
        assertEquals("ChangePIN", changed.get("command").getAsString());
        assertEquals("92", result(changed));
        assertEquals(2, card.pinTriesLeft());
    }

    @Test
    public void signatureImageIsReadFromTheCardAfterThePinPromptAndTheSerialNotWithoutIt() throws Exception {
        assertEquals("0", result(call("{\"command\":\"SelectCertificateFromTokenBySubject\",\"subject\":\"" + SUBJECT + "\"}")));
        page.send("{\"command\":\"ReadSignatureImage\"}");
        ActivityController<GeneralEnterPinActivity> prompt = opened(GeneralEnterPinActivity.class);
        // The prompt is answered with the correct PIN and then destroyed before the reply is read.
        type(prompt.get(), R.id.et_pass, "1234");
        prompt.get().findViewById(R.id.btn_ok).performClick();
        prompt.pause().stop().destroy();

        JsonObject image = reply();
        assertEquals("ReadSignatureImage", image.get("command").getAsString());
        // aW1n is the Base64 of the three bytes i, m, g, so both tag-and-length headers of the
        // stored file are stripped.
        assertEquals("aW1n", result(image));

        // With no reader plugged, ReadSerialNumber answers "89" without any prompt.
        UsbCardReader.unplugAll();
        assertEquals("89", result(call("{\"command\":\"ReadSerialNumber\"}")));
    }

    @Test
    public void certificateChosenOnTheChooserIsSelected() throws Exception {
        // Empty issuer and key-usage values; the chooser then lists the card's certificate.
        page.send("{\"command\":\"SelectCertificateFromTokenByUI\",\"issuer\":\"\",\"keyUsages\":\"\"}");
        ActivityController<CertificateChooseActivity> chooser = opened(CertificateChooseActivity.class);
        RecyclerView list = chooser.get().findViewById(R.id.recycleView);
        // Measure and layout make the RecyclerView create the row that is tapped next.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        chooser.pause().stop().destroy();

        JsonObject chosen = reply();
        assertEquals("SelectCertificateFromTokenByUI", chosen.get("command").getAsString());
        assertEquals("0", result(chosen));
        // GetSelectedCertificate returns the Base64 of the DER encoding of the certificate issued
        // in the setup.
        assertEquals(Base64.getEncoder().encodeToString(certificate.getEncoded()),
              result(call("{\"command\":\"GetSelectedCertificate\"}")));
    }

    @Test
    public void mainScreenListsTheCardAndRefusesAWrongOldPin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycleView);
        // One row for the one card inserted in the setup.
        assertEquals(1, list.getAdapter().getItemCount());

        // changePinClicked opens the change-PIN dialog directly, without the WebSocket.
        main.changePinClicked();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_oldpin)).setText("9999");
        ((EditText) dialog.findViewById(R.id.et_newpin)).setText("4321");
        ((EditText) dialog.findViewById(R.id.et_confirmpin)).setText("4321");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The wrong old PIN gives a "Failed" toast and costs the card one try, leaving 2.
        assertEquals("Failed", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(2, card.pinTriesLeft());
    }
}
