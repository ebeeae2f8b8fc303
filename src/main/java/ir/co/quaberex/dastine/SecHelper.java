/*
 * Checks the app's runtime environment: native methods from native-lib report instrumentation and
 * root, two Java methods look for Drozer by VM name and by installed package, and
 * hasValidSignature compares a SHA hash of the first signing certificate with a key returned by
 * native code. The static initializer loads the library before any native method can run.
 */
package ir.co.quaberex.dastine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

public class SecHelper {

    static {
        System.loadLibrary("native-lib");
    }

    public static native String getKey();

    public native boolean isFridaRunning();
    public native boolean isDeviceRooted();

    public static boolean isDrozerRunning() {
        String vmName = System.getProperty("java.vm.name");
        return vmName != null && vmName.contains("Drozer");
    }

    public static boolean isDrozerInstalled(Context context) {

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.mwr.dz", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasValidSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            if (info.signatures.length > 0) {
                byte[] signatureBytes = info.signatures[0].toByteArray();

                // "SHA" selects SHA-1. Base64 DEFAULT wraps lines and appends a newline, so the
                // native key must match that exact text for equals to succeed.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signatureBytes);
                String signatureHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                String validHash = SecHelper.getKey();

                return validHash.equals(signatureHash);
            }
        } catch (Exception e) {
            // A null key from getKey, a missing algorithm or a lookup failure all end here as
            // false.
            return false;
        }

        return false;
    }
}
