/*
 * Helpers that activities call to check the Android version and the overlay permission, and to
 * send the user to the setting that grants it.
 */
package ir.co.quaberex.dastinemodule.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** The draw-over-other-apps permission, which starting screens from the service needs. */
public class PermissionsUtil {
    /**
     * True from Android 10 (API 29, Q) upward.
     */
    public static boolean isAndroid10OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean checkDrawOverlayPermission(Activity activity) {
        // Needs API 23 or higher, where Settings.canDrawOverlays exists.
        return Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the system overlay settings page for this app's package. Whatever the user chooses
     * there is not reported back by this call.
     */
    public static void openDrawOverlayPermissionSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
