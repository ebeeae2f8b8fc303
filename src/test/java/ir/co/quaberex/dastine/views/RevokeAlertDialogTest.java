/*
 * Shows a RevokeAlertDialog over a plain activity and checks that its confirm button starts
 * disabled, then follows the chkConfirm box as it is ticked and unticked.
 */
package ir.co.quaberex.dastine.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import androidx.appcompat.app.AppCompatActivity;
import ir.co.quaberex.dastine.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RevokeAlertDialogTest {
    /** Revocation can be confirmed only while its box is ticked. */
    @Test
    public void confirmFollowsTheCheckbox() {
        // Any set-up AppCompatActivity serves as the dialog's context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RevokeAlertDialog dialog = new RevokeAlertDialog(activity, "Revoke", "Revoke this certificate?",
                "I am sure", "No", "Revoke");
        dialog.show();
        CheckBox box = dialog.findViewById(R.id.chkConfirm);
        // Disabled before the box has ever been ticked.
        assertFalse(dialog.getBtnConfirm().isEnabled());
        box.setChecked(true);
        assertTrue(dialog.getBtnConfirm().isEnabled());
        box.setChecked(false);
        assertFalse(dialog.getBtnConfirm().isEnabled());
    }
}
