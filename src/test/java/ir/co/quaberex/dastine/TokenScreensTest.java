/*
 * Drives the token app's screens under Robolectric against a personalized Card, with the
 * activation and license preferences already written so the screens open past the activation gate.
 * Helpers store inactive and revoked certificates in the preferences, build the certificate list
 * with its rows laid out, answer the device-credential prompt and then the PIN dialog, fill dialog
 * fields and read back the toasts shown. The network tests reach the USB and Wi-Fi screens from
 * ComputerActivity, then act as the desktop over local TCP, plus UDP for the Wi-Fi announcement.
 * Tests whose work finishes later poll with sleeps and main-looper idles until the expected toast,
 * field or socket appears.
 */
package ir.co.quaberex.dastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.security.KeyPairGeneratorSpec;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigInteger;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import androidkeystore.AndroidKeyStoreProvider;
import desktop.DesktopPeer;
import ir.co.quaberex.dastine.model.RevokedCerts;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.views.CustomAlertDialog;
import ir.co.quaberex.dastine.views.RevokeAlertDialog;
import ir.co.quaberex.dastinelib.Common;
import prirobex.Card;
import prirobex.InactiveCertificates;
import prirobex.KeyOneType;
import prirobex.X509Certificate2;
import standin.StandIn;

/** The token screens as the app opens them, on a personalized software card, behind the activation gate. */
@RunWith(RobolectricTestRunner.class)
public class TokenScreensTest {
    /**
     * The Robolectric application used by the setup, the helpers and the toast checks; the
     * preferences written through it are the ones the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced before each test by behindTheActivationGate; only
     * pinDialogsStopAtAnUninitialisedToken talks to it directly.
     */
    private Card card;

    /**
     * commit() writes each preference synchronously, so both values are in place before any screen
     * of the test is built.
     */
    @Before
    public void behindTheActivationGate() throws Exception {
        app.getSharedPreferences(SharedPrefrencesFunctions.USER_ACTIVATED, 0).edit()
                .putString(SharedPrefrencesFunctions.USER_ACTIVATED, "3").commit();
        app.getSharedPreferences(SharedPrefrencesFunctions.LICESNE_TAG, 0).edit().putString(SharedPrefrencesFunctions.LICESNE_TAG,
                "<license>L-1</license><customercode>7</customercode><tel>09120000000</tel>").commit();
        // Card.PIN and Card.ADMIN, used by the tests below, are the credentials this personalized
        // card accepts, as the PIN-verified toasts and the admin-key test show.
        card = new Card(app).personalize();
    }

    /**
     * Rows appear in the order storeInactiveAndRevoked adds the certificates: the inactive one
     * first, with its activation button visible, and then the revoked one, with its delete button
     * visible.
     */
    @Test
    public void listShowsAStoredInactiveCertificateAndARevokedOneAndARowTapSelects() throws Exception {
        X509Certificate revoked = storeInactiveAndRevoked();
        CertificateActivity screen = listScreen();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        assertEquals(2, list.getChildCount());
        assertEquals("Status: Inactive", status(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnActivation).getVisibility());
        assertEquals("Status: Revoked", status(list.getChildAt(1)));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btnDelete).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals(revoked, screen.selectedCertificate.getCertificate());
    }

    /** Revoke: credential prompt, PIN, signed request; the stand-in server does not know this certificate. */
    @Test
    public void revokeSendsTheSignedRequestAndShowsTheServersAnswer() throws Exception {
        // Started before the screen is built, so the signed revoke request sent after the PIN has
        // a server to answer it.
        StandIn.ensureStarted();
        // A keystore key under the alias RSA_MASTER is created first; the USB and Wi-Fi tests
        // create the same alias before their screens start.
        certificate("RSA_MASTER");
        storeInactiveAndRevoked();
        CertificateActivity screen = listScreen();
        ((RecyclerView) screen.findViewById(R.id.recycleView)).getChildAt(0).findViewById(R.id.btnRevoke).performClick();
        // The revoke button opens a RevokeAlertDialog whose confirm button stays disabled until
        // chkConfirm is ticked, so the box is ticked before the click.
        RevokeAlertDialog confirm = (RevokeAlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.chkConfirm)).setChecked(true);
        confirm.getBtnConfirm().performClick();
        // enterPin answers the credential prompt with RESULT_OK and then types Card.PIN into the
        // PIN dialog.
        enterPin(screen);

        // The toast count is taken first because the server's answer comes later; the loop waits
        // for two more toasts for at most 300 × 50 ms = 15 s, idling the main looper each turn so
        // that queued toasts get shown.
        int shown = shadowOf(app).getShownToasts().size();
        for (int wait = 0; wait < 300 && shadowOf(app).getShownToasts().size() < shown + 2; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last toast shown is the one carrying the server's answer.
        assertEquals("گواهی یافت نشد", lastToast());
    }

    /**
     * Activate and delete: credential prompt and PIN, then installCertificate / storeCertificate, which stop at
     * the hidden certificate-file strings; the exception ends in verifyPin's catch and the list keeps both.
     */
    @Test
    public void activateAndDeleteStopAtTheHiddenStrings() throws Exception {
        // Each button goes through a CustomAlertDialog confirm, then the credential prompt and the
        // PIN through enterPin.
        storeInactiveAndRevoked();
        CertificateActivity screen = listScreen();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        list.getChildAt(0).findViewById(R.id.btnActivation).performClick();
        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getBtnConfirm().performClick();
        enterPin(screen);
        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getBtnConfirm().performClick();
        enterPin(screen);
        // toasts() returns every toast of the test, so a list of exactly these two means that
        // neither action showed any other toast after its PIN was verified.
        String verified = "احراز صحت رمز کاربری با موفقیت انجام شد";
        assertEquals(Arrays.asList(verified, verified), toasts());
        assertEquals(2, SharedPrefrencesFunctions.restoreInactiveCerts(app).getCerts().size());
    }

    /**
     * 0000 is not Card.PIN; the toast ends with the tries left, which is 2 after this one wrong
     * entry.
     */
    @Test
    public void changePinWithAWrongOldPinShowsTheTriesLeft() {
        View dialog = drawerDialog(R.id.btnchangepass);
        fill(dialog, R.id.et_oldpin, "0000", R.id.et_newpin, "5678", R.id.et_confirmpin, "5678");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(lastToast(), lastToast().endsWith(": 2"));
    }

    @Test
    public void unblockWithAWrongAdminKeyIsRefused() {
        // The PUK field gets a string that is not Card.ADMIN, while the new PIN and its repeat
        // match.
        View dialog = drawerDialog(R.id.btnunblockpin);
        fill(dialog, R.id.et_puk, "not-the-key", R.id.et_newpin, "5678", R.id.et_confirmpin, "5678");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("رمز مدیریتی صحیح نمی باشد", lastToast());
    }

    @Test
    public void adminKeyDialogRefusesMismatchedRepeats() {
        // The old admin key is the correct Card.ADMIN, so the refusal comes only from the new key
        // and its repeat differing.
        View dialog = drawerDialog(R.id.btnchangemngmtpass);
        fill(dialog, R.id.et_oldAdminKey, Card.ADMIN, R.id.et_newAdminKey, "new-admin", R.id.et_confirmAdminKey, "other-admin");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("عدم تطابق رمزهای مدیریتی جدید", lastToast());
    }

    @Test
    public void pinDialogsStopAtAnUninitialisedToken() {
        // A raw APDU is sent straight to the card before either dialog opens; after it both
        // dialogs end with the same toast, even with the correct Card.PIN and Card.ADMIN.
        card.send("00de000000");
        View change = drawerDialog(R.id.btnchangepass);
        fill(change, R.id.et_oldpin, Card.PIN, R.id.et_newpin, "5678", R.id.et_confirmpin, "5678");
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("توکن بازنشانی اولیه نشده است!", lastToast());
        View unblock = drawerDialog(R.id.btnunblockpin);
        fill(unblock, R.id.et_puk, Card.ADMIN, R.id.et_newpin, "5678", R.id.et_confirmpin, "5678");
        unblock.findViewById(R.id.btn_ok).performClick();
        assertEquals("توکن بازنشانی اولیه نشده است!", lastToast());
    }

    /** Initialize from the drawer: credential prompt, then the dialog's length rule; a ready token gets the wipe warning. */
    @Test
    public void initializeChecksItsFieldsAndWarnsBeforeWipingAReadyToken() {
        CertificateActivity screen = listScreen();
        // The drawer opens first; the initialize button then starts the device-credential activity
        // rather than the dialog.
        screen.findViewById(R.id.btn_passmanagement).performClick();
        screen.findViewById(R.id.btninitialize).performClick();
        // Answering that activity with RESULT_OK and idling lets the initialize dialog fragment be
        // added, which is then the only fragment.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) screen.getSupportFragmentManager().getFragments().get(0)).requireView();
        // A three-character admin key fails the length rule whose bounds, 4 and 24, appear in the
        // expected toast.
        fill(dialog, R.id.et_InitAdminKey, "abc", R.id.et_InitReAdminKey, "abc", R.id.et_InitPin, "5678", R.id.et_InitRePin, "5678");
        dialog.findViewById(R.id.btn_Initok).performClick();
        assertEquals("حداقل طول کلید مدیریتی 4 و حداکثر 24 کاراکتر می باشد.", lastToast());
        // Only the admin fields are refilled, with four characters; the PIN fields keep 5678 from
        // the first fill.
        fill(dialog, R.id.et_InitAdminKey, "abcd", R.id.et_InitReAdminKey, "abcd");
        dialog.findViewById(R.id.btn_Initok).performClick();
        // The card from the setup is already personalized, so the accepted fields lead to a
        // CustomAlertDialog before anything is wiped.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
    }

    @Test
    public void passManagementOpensTheDialogsAndVerifyPinOpens() {
        // setup() runs create, start and resume; the fragment added by the click exists only after
        // the main looper idles.
        PassManagementActivity screen = Robolectric.buildActivity(PassManagementActivity.class).setup().get();
        screen.findViewById(R.id.btnchangemngmtpass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof ChangeAdminKeyFragmentDialog);
        // VerifyPinActivity shows its PIN field as soon as it is set up.
        assertTrue(Robolectric.buildActivity(VerifyPinActivity.class).setup().get().findViewById(R.id.et_pinToVerify).isShown());
    }

    /** A drawer screen that is not the task root is closed and goes no further than DrawerActivity. */
    @Test
    public void drawerScreenThatIsNotTheTaskRootStops() {
        // setIsTaskRoot(false) is set before create(), which is where the screen finishes; its
        // layout is then never set, so btnCable is not found.
        ActivityController<ComputerActivity> second = Robolectric.buildActivity(ComputerActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertNull(second.get().findViewById(R.id.btnCable));
    }

    @Test
    public void usbScreenLetsTheDesktopUseTheCard() throws Exception {
        certificate("RSA_MASTER");
        ComputerActivity computer = Robolectric.buildActivity(ComputerActivity.class).setup().get();
        // The cable button only records the start of UsbActivity; the test builds that screen from
        // the recorded intent so the extras carry over.
        computer.findViewById(R.id.btnCable).performClick();
        Intent next = shadowOf(computer).getNextStartedActivity();
        UsbActivity usb = Robolectric.buildActivity(UsbActivity.class, next).setup().get();
        // connect retries until UsbActivity's listener on port 51361 accepts; try-with-resources
        // closes the desktop connection when the block ends.
        try (DesktopPeer desktop = connect(51361)) {
            // A single 0xFF byte comes first, with the reply compared as hex, then the key
            // exchange, then an ISO 7816 SELECT by name with no data, whose status word must be
            // 9000.
            assertEquals("3B7A1800010000006d4b65794f6e65", desktop.send(new byte[]{(byte) 0xFF}));
            assertEquals("FA", desktop.exchangeKeys());
            byte[] answer = desktop.transmit(new byte[]{0, (byte) 0xA4, 4, 0, 0});
            assertEquals("9000", DesktopPeer.hex(answer));
            // The idle lets the connection-state change reach the status icon before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            ImageView status = usb.findViewById(R.id.imgConnectionStatus);
            assertEquals(R.drawable.usb_connected, shadowOf(status.getDrawable()).getCreatedFromResId());

            // Leaving asks for confirmation; confirming starts ComputerActivity again.
            usb.onBackPressed();
            ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getBtnConfirm().performClick();
            assertEquals(ComputerActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Wi-Fi: the pairing code (Persian digits made ASCII) goes out with the address on UDP 51360, then the desktop connects. */
    @Test
    public void wifiScreenAnnouncesItselfAndLetsTheDesktopUseTheCard() throws Exception {
        certificate("RSA_MASTER");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The address is set through reflection on the WifiInfo instance that Robolectric created.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress", ClassParameter.from(InetAddress.class, InetAddress.getLoopbackAddress()));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        // -1 sets all 32 bits of the netmask.
        dhcp.netmask = -1;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ComputerActivity computer = Robolectric.buildActivity(ComputerActivity.class).setup().get();
        computer.findViewById(R.id.btnWifi).performClick();
        WifiActivity screen = Robolectric.buildActivity(WifiActivity.class, shadowOf(computer).getNextStartedActivity()).setup().get();
        // The desktop's UDP socket is bound on port 51360 before the pair click, so the
        // announcement cannot go out before anyone listens; receive gives up after 20 s.
        try (DatagramSocket desktopEar = new DatagramSocket(51360, InetAddress.getLoopbackAddress())) {
            desktopEar.setSoTimeout(20000);
            // Pairing waits until the screen has set its mTcpClient field, polled for at most 100
            // × 100 ms = 10 s.
            for (int wait = 0; wait < 100 && ReflectionHelpers.getField(screen, "mTcpClient") == null; wait++) {
                Thread.sleep(100);
            }
            ((EditText) screen.findViewById(R.id.edPairingCode)).setText("۴۲۷");
            screen.findViewById(R.id.btnPair).performClick();
            DatagramPacket announcement = new DatagramPacket(new byte[200], 200);
            desktopEar.receive(announcement);
            assertEquals("mKeyOne;ip:127.0.0.1:51362;427;", new String(announcement.getData(), 0, announcement.getLength()));
        }
        // The UDP socket is already closed; the exchange matches the USB test, except that the
        // reply to the first byte is not checked.
        try (DesktopPeer desktop = connect(51362)) {
            desktop.send(new byte[]{(byte) 0xFF});
            assertEquals("FA", desktop.exchangeKeys());
            assertEquals("9000", DesktopPeer.hex(desktop.transmit(new byte[]{0, (byte) 0xA4, 4, 0, 0})));
            shadowOf(Looper.getMainLooper()).idle();
            ImageView status = screen.findViewById(R.id.imgConnectionStatus);
            assertEquals(R.drawable.wifi_connected, shadowOf(status.getDrawable()).getCreatedFromResId());
            // Back and confirm end the session while the desktop connection is still open.
            screen.onBackPressed();
            ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getBtnConfirm().performClick();
        }
    }

    /** Two certificates left inactive in the preferences, the second also among the revoked thumbprints; returns that one. */
    private X509Certificate storeInactiveAndRevoked() throws Exception {
        X509Certificate revoked = certificate("revoked");
        InactiveCertificates stored = new InactiveCertificates();
        stored.getCerts().add(new X509Certificate2(KeyOneType.MKEYONE, "", certificate("inactive"), false, false));
        stored.getCerts().add(new X509Certificate2(KeyOneType.MKEYONE, "", revoked, false, false));
        SharedPrefrencesFunctions.saveInactiveCertificates(stored, app);
        RevokedCerts thumbprints = new RevokedCerts();
        // The revoked list holds SHA-1 thumbprints, not certificates, so the second stored
        // certificate counts as revoked by matching its thumbprint.
        thumbprints.add(Common.getSha1Thunbprint(revoked));
        SharedPrefrencesFunctions.saveRevokedCertificates(thumbprints, app);
        return revoked;
    }

    /** The list screen on a phone with a secure lock screen, its rows laid out. */
    private CertificateActivity listScreen() {
        // Both keyguard flags are set so that the screen treats the device as secured and its
        // actions go through the credential prompt that the tests answer.
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        CertificateActivity screen = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // RecyclerView creates its row views only during layout; measuring and laying out at 1000
        // × 2000 gives the rows that getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return screen;
    }

    /** The device credential is confirmed, then the PIN goes into the screen's PIN dialog. */
    private static void enterPin(CertificateActivity screen) {
        // The credential activity started by the last action is answered with RESULT_OK; the PIN
        // dialog it leads to is then the latest dialog.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_pinToVerify)).setText(Card.PIN);
        pin.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Builds a new CertificateActivity on each call, opens the drawer, clicks the given button and
     * idles so the dialog fragment is committed; the last fragment in the list is the one just
     * added.
     */
    private View drawerDialog(int button) {
        CertificateActivity screen = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        screen.findViewById(R.id.btn_passmanagement).performClick();
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<androidx.fragment.app.Fragment> shown = screen.getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).requireView();
    }

    /**
     * Arguments come in pairs of an Integer view id and a String text; an odd count throws
     * ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
     */
    private static void fill(View dialog, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no toast has been shown.
     */
    private String lastToast() {
        List<String> toasts = toasts();
        return toasts.get(toasts.size() - 1);
    }

    /**
     * Idles first so pending toasts are shown, then returns every toast of the test in the order
     * shown; each toast view must be a TextView.
     */
    private List<String> toasts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(((TextView) toast.getView()).getText().toString());
        }
        return texts;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    /** A key pair in the AndroidKeyStore stand-in, as the app's own keys are made; returns its certificate. */
    private X509Certificate certificate(String alias) throws Exception {
        // The provider is registered before it is named in getInstance, otherwise the lookup by
        // the name AndroidKeyStore fails with NoSuchProviderException.
        AndroidKeyStoreProvider.register();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // 1024-bit RSA with serial 10, valid from now for 400 days of 86,400,000 ms each.
        generator.initialize(new KeyPairGeneratorSpec.Builder(app).setAlias(alias).setKeySize(1024)
                .setSubject(new X500Principal("CN=" + alias)).setSerialNumber(BigInteger.TEN)
                .setStartDate(new Date()).setEndDate(new Date(System.currentTimeMillis() + 400L * 86400000L)).build());
        generator.generateKeyPair();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before getCertificate, which otherwise throws
        // KeyStoreException; null means there is no stream to read.
        store.load(null);
        return (X509Certificate) store.getCertificate(alias);
    }

    /**
     * Tries at most 51 times with 100 ms sleeps between, about 5 s; only ConnectException is
     * retried, and the 51st one is rethrown, as are any other exceptions at once.
     */
    private static DesktopPeer connect(int port) throws Exception {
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
