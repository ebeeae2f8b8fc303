package ir.co.quaberex.dastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;
import ir.co.quaberex.dastine.services.ApplicationLoader;
import ir.co.quaberex.dastinemodule.App;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void playAPhone() throws Exception {
        // Robolectric's default Build is an emulator's, which the launcher's device check refuses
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
        StandIn.ensureStarted();
    }

    /** The app starts with its own Application, and on a phone the launcher shows the activation form. */
    @Test
    public void launcherShowsTheActivationForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationLoader);
        assertTrue(App.appCrypto != null);
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNationalId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtmobileNo).getVisibility());
    }
}
