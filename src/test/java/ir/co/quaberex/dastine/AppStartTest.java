/*
 * Runs the app's start under Robolectric. StartApp.playAPhone lets the test device past the device
 * gate, and activated() seeds the saved activation. Each test builds the screen it checks and
 * reads the outcome from started intents, dialogs, fragments or toasts. Server answers arrive
 * asynchronously, so waitFor keeps idling the main looper until a condition holds or 20 seconds
 * pass.
 */
package ir.co.quaberex.dastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import ir.co.quaberex.dastine.services.ApplicationLoader;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import ir.co.quaberex.dastine.views.CustomErrorDialog;
import ir.co.quaberex.dastinemodule.App;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import start.StartApp;

/** The start: device gate, activation gate and form, SMS confirm, and the main screen behind the gate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The refusal toast begins with this text; tests match it by prefix, so whatever follows the
     * line break does not matter.
     */
    private static final String REFUSED = "خطا در فرایند بررسی مجوز\r\n";
    /**
     * The version answer the update test writes: while it exists the main screen offers an update,
     * and ownVersionsGone deletes it after every test so it never carries into the next.
     */
    private static final Path VERSIONS = Path.of("target/standin/versions");
    private final Application app = RuntimeEnvironment.getApplication();

    /** Behind the activation gate: the flag and the licence text, as test code seeds them. */
    private void activated() {
        // The preference file and its key share one constant; commit writes synchronously, so the
        // activity built right after reads these values.
        app.getSharedPreferences(SharedPrefrencesFunctions.USER_ACTIVATED, 0).edit()
                .putString(SharedPrefrencesFunctions.USER_ACTIVATED, "3").commit();
        app.getSharedPreferences(SharedPrefrencesFunctions.LICESNE_TAG, 0).edit().putString(SharedPrefrencesFunctions.LICESNE_TAG,
                "<license>LIC-8-0001</license><nationalid>0012345679</nationalid><tel>09121234567</tel>").commit();
    }

    @After
    public void ownVersionsGone() throws Exception {
        Files.deleteIfExists(VERSIONS);
    }

    @Test
    public void emulatorCheckClosesTheLauncher() {
        // Here playAPhone is not called: even with activation seeded, the launcher finishes and
        // starts nothing, so the device check acts before the activation check.
        activated();
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The app starts with its own Application, and on a phone the empty form shows the code's errors. */
    @Test
    public void onAPhoneTheEmptyFormShowsItsErrors() throws Exception {
        StartApp.playAPhone(app);
        assertTrue(app instanceof ApplicationLoader);
        assertNotNull(App.appCrypto);
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Register with both fields empty sets an error on each field, and the activity stays
        // open.
        activity.findViewById(R.id.btnRegister).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.txtNationalId)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.txtmobileNo)).getError());
    }

    /** A full form goes to the activation server, which refuses; the user stays on the form, not activated. */
    @Test
    public void aFullFormGetsTheRefusal() throws Exception {
        StartApp.playAPhone(app);
        ShadowSettings.setCanDrawOverlays(true);
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtNationalId)).setText("0012345679");
        ((EditText) activity.findViewById(R.id.txtmobileNo)).setText("09121234567");
        activity.findViewById(R.id.btnRegister).performClick();
        Dialog warning = ShadowDialog.getLatestDialog(); // offline: no notification token, go on without it
        // When that dialog is a CustomErrorDialog, confirming it lets registration go on;
        // otherwise the request goes out without any dialog.
        if (warning instanceof CustomErrorDialog) ((CustomErrorDialog) warning).getBtnConfirm().performClick();
        waitFor(() -> lastToast().startsWith(REFUSED));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the refusal nothing has been started, and the activity still reports the user as
        // not activated.
        assertFalse(activity.userIsActivated());
    }

    @Test
    public void anActivatedUserLandsOnTheMainScreen() throws Exception {
        StartApp.playAPhone(app);
        activated();
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        // On a phone with activation seeded, the launcher forwards straight to MKeyoneActivity and
        // finishes.
        assertTrue(activity.isFinishing());
        assertEquals(MKeyoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The SMS screen masks the number the request sent, and the signed code is refused. */
    @Test
    public void smsConfirmIsRefused() throws Exception {
        StartApp.playAPhone(app);
        // The screen starts with an empty licence store; the license, the customer code and the
        // request with its phone number come only from the intent extras.
        app.getSharedPreferences(SharedPrefrencesFunctions.LICESNE_TAG, 0).edit().clear().commit();
        // The screen signs the entered code, so a signing RSA key must exist under the RSA_MASTER
        // alias before it opens.
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(new android.security.keystore.KeyGenParameterSpec.Builder("RSA_MASTER",
                android.security.keystore.KeyProperties.PURPOSE_SIGN).build());
        generator.generateKeyPair();
        Intent intent = new Intent(app, SMSVerifyActivity.class).putExtra("license", "LIC-8-0001")
                .putExtra("customerCode", "YOUR_CUSTOMER_CODE").putExtra("activationInfo", "<request><tel>09121234567</tel></request>");
        SMSVerifyActivity screen = Robolectric.buildActivity(SMSVerifyActivity.class, intent).setup().get();
        // The prompt shows the number from the tel element of activationInfo only in masked form.
        assertTrue(((TextView) screen.findViewById(R.id.lblEnterCode)).getText().toString().contains("67****0912"));
        ((EditText) screen.findViewById(R.id.txtConfirmationCode2)).setText("12345");
        screen.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> lastToast().startsWith(REFUSED));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndTheSameVersionNone() throws Exception {
        StartApp.playAPhone(app);
        activated();
        // One tab-separated line naming a version above the installed one, which makes the first
        // main screen show UpdateMessageFragment.
        Files.write(VERSIONS, "vendor/SelviRo3\t2.8.1.37\thttps://vendor-services.example/download/SelviRo3\tnew\n".getBytes());
        MKeyoneActivity newer = Robolectric.buildActivity(MKeyoneActivity.class).setup().get();
        waitFor(() -> newer.getSupportFragmentManager().findFragmentByTag("UpdateMessageFragment") != null);
        Files.delete(VERSIONS);
        MKeyoneActivity same = Robolectric.buildActivity(MKeyoneActivity.class).setup().get();
        // Once the screen's private object field is set, the version answer has arrived, so a
        // missing fragment afterwards means no update was offered, not that the check was still
        // running.
        java.lang.reflect.Field answer = MKeyoneActivity.class.getDeclaredField("object");
        answer.setAccessible(true);
        waitFor(() -> { try { return answer.get(same) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        assertNull(same.getSupportFragmentManager().findFragmentByTag("UpdateMessageFragment"));
    }

    @Test
    public void aboutUserShowsTheLicenceValues() throws Exception {
        StartApp.playAPhone(app);
        activated();
        AboutUserActivity about = Robolectric.buildActivity(AboutUserActivity.class).setup().get();
        // Both values come from the nationalid and tel elements of the seeded licence; the
        // customer code ends with a hyphen followed by the license value.
        assertEquals("0012345679", ((TextView) about.findViewById(R.id.aboutuser_nid)).getText().toString());
        assertEquals("09121234567", ((TextView) about.findViewById(R.id.aboutuser_mobilenu)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.aboutuser_customercode)).getText().toString().endsWith("-LIC-8-0001"));
    }

    private static void idle() {
        // Runs what is queued on the main looper, then sleeps 20 ms so background requests can
        // post their results.
        shadowOf(Looper.getMainLooper()).idle();
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    private static void waitFor(BooleanSupplier condition) {
        // The condition is tested before the deadline in each round, so one that already holds
        // returns at once; on timeout the message carries the last toast text.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); idle()) {
            assertTrue("timed out; last toast: " + lastToast(), System.currentTimeMillis() < end);
        }
    }

    private static String lastToast() {
        Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Gives an empty string when no toast has been shown, so startsWith checks simply fail and
        // waitFor keeps polling.
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }
}
