// Stand-in for the device-check library (device.check.DeviceCheck) that ActivationActivity's start
// gate calls, which no registry here serves: a device counts as unsafe when its Build properties
// are an emulator's, when emulator, root or hooking files are on its file system, or when a root or
// hooking app is installed. Only the member that the app calls.
package device.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class DeviceCheck {
    private static final String[] UNSAFE_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
            "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd",
            "/sbin/.magisk", "/data/adb/magisk", "/system/xbin/daemonsu", "/system/framework/XposedBridge.jar"};
    private static final String[] UNSAFE_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "de.robv.android.xposed.installer", "com.saurik.substrate"};

    public static boolean isUnsafeDevice(Context context) {
        return isEmulator() || hasFile() || hasPackage(context);
    }

    private static boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT), model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE), product = String.valueOf(Build.PRODUCT);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu")
                || product.contains("sdk") || product.contains("emulator") || product.contains("simulator")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"));
    }

    private static boolean hasFile() {
        for (String path : UNSAFE_FILES)
            if (new File(path).exists())
                return true;
        return false;
    }

    private static boolean hasPackage(Context context) {
        for (String name : UNSAFE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
