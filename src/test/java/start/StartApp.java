package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidkeystore.AndroidKeyStoreProvider;
import com.google.firebase.FirebaseApp;
import ir.co.quaberex.dastine.ActivationActivity;
import ir.co.quaberex.dastine.MKeyoneActivity;
import ir.co.quaberex.dastine.util.SharedPrefrencesFunctions;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import standin.StandIn;

/**
 * The README's start command: the host's part only. Plays a phone, registers the keystore stand-in, starts
 * Firebase (the platform's FirebaseInitProvider) and the stand-in server, launches ActivationActivity as the
 * launcher would and prints the texts of the screen it shows. -Dstart=activated seeds an activated user
 * (flag and licence text, since activation always refuses) and prints the main screen it goes on to.
 * Skipped without -Dstart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String mode = System.getProperty("start");
        Assume.assumeTrue(mode != null);
        Application app = RuntimeEnvironment.getApplication();
        playAPhone(app);
        if (mode.equals("activated")) {
            app.getSharedPreferences(SharedPrefrencesFunctions.USER_ACTIVATED, 0).edit()
                    .putString(SharedPrefrencesFunctions.USER_ACTIVATED, "3").commit();
            app.getSharedPreferences(SharedPrefrencesFunctions.LICESNE_TAG, 0).edit().putString(SharedPrefrencesFunctions.LICESNE_TAG,
                    "<license>LIC-8-0001</license><customercode>7</customercode><nationalid>0012345679</nationalid>"
                            + "<tel>09120000000</tel>").commit();
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, ActivationActivity.class.getName());
        Activity screen = Robolectric.buildActivity(ActivationActivity.class, launch).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && MKeyoneActivity.class.getName().equals(next.getComponent().getClassName())) {
            screen = Robolectric.buildActivity(MKeyoneActivity.class, next).setup().get();
        }
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The host's part: a phone's Build (the launcher's device check refuses Robolectric's emulator Build),
     * the keystore stand-in, what a phone's process start does for the manifest's providers (Firebase's start,
     * lifecycle-process's initializer on a new process lifecycle) and the stand-in server. */
    public static void playAPhone(Application app) throws Exception {
        ShadowBuild.setFingerprint("samsung/a52qnsxx/a52q:13/TP1A.220624.014/A525FXXU4CWA1:user/release-keys");
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setProduct("a52qnsxx");
        ShadowBuild.setModel("SM-A525F");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("a52q");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setRadioVersion("A525FXXU4CWA1");
        ShadowBuild.setTags("release-keys");
        AndroidKeyStoreProvider.register();
        FirebaseApp.initializeApp(app);
        // Robolectric keeps one process lifecycle for all tests of a class: each start is a new process
        Object process = ProcessLifecycleOwner.get();
        for (String field : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field f = process.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(process, f.getType() == int.class ? (Object) 0 : (Object) true);
        }
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".lifecycle-process").close();
        StandIn.ensureStarted();
    }
}
