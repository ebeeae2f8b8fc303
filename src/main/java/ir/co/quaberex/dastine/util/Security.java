/*
 * Checks that the app runs as published on an unmodified device. One compares the package's first
 * signing certificate with a hard-coded value, one reports whether the app is not debuggable, and
 * isDeviceRooted combines three root heuristics. The senses differ: applicationTamperCheck returns
 * true on a mismatch but false when the lookup fails, while checkDebuggable returns true for a
 * non-debuggable build.
 */
package ir.co.quaberex.dastine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class Security {

    public static boolean applicationTamperCheck(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean resp;
        try {
            // GET_SIGNATURES is deprecated from API 28 in favour of GET_SIGNING_CERTIFICATES, but
            // it still fills the signatures array.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is compared; toCharsString renders its bytes as lowercase
            // hex for the string comparison.
            final String currentSignature = signatures[0].toCharsString();
            // Compare with the release signing certificate
            resp = currentSignature.equals("308203473082022fa00302010202042864beb9300d06092a864886f70d01010b05003054310c300a06035504061303706b69310c300a06035504081303706b69310c300a06035504071303706b69310c300a060355040a1303706b69310c300a060355040b1303706b69310c300a06035504031303706b69301e170d3136303732373034323635355a170d3431303732313034323635355a3054310c300a06035504061303706b69310c300a06035504081303706b69310c300a06035504071303706b69310c300a060355040a1303706b69310c300a060355040b1303706b69310c300a06035504031303706b6930820122300d06092a864886f70d01010105000382010f003082010a02820101009b21fe04dcdc0979dc94f43d750eb3f7ad08407cee46bf82428261f668401f96ec810aca834798551c2658468ac08708cc73a464b0f01feb20c827340b7365eebdff32ed682886b14fa01d69b0f3c1f10dc729eb914dbbfed584e134d6ef7bc92768030ef2ccc0fce9cdd28e4a4767f6c40d39b9ddf78d65a69b47007720e9dca98f5c0025316398646198f962b65fcd88861405f7dca0dd35ecab79f4378a17d9acc672db154c1979d1cbaa40a24c91e023e557236bc434659181bbb3a916221db5b49aab8ac61cd0523a5369813171af6ae101a4c1b027575d1bcb621a22fddf197f1622b57ba1cf94be1f5c160952cd1748a86ca8cd266e40e8cb9a54f9630203010001a321301f301d0603551d0e04160414e8a387a42e06f4a7ddbed14c8f09242dddbbfe42300d06092a864886f70d01010b050003820101008371133fb5e807fe9ada087bd2203a467700b1809dbde7b5a481ecf59d1451dde1d88a55abf0d5f5ef1e7365f93ff69c4636e69eecec7f4daa830a90dbc2b9bad8f40e3d9d381f8584f1621ba07c93f5c51d489fc8e2cf8d7e7cad5220f15229f466b46ce3060505a09de3a6245227db88e9fa95e42e51129b1e0b752488899177f974682911d45a8515a1532f6db3828b66288a4d89df0f02e48dc755966bd3ebe066d5961aa82485c498138d7f69a30a4d9aa6bc420fe8ad95d2b5092f0779e68fbff684f4ae2577ba2c8760df548ddf4d7f268c7064191b86d1e5c3e93480ef58f635e2b525a5e8b1774c672ff3d42222e5bbceba0cf10f16e274d0f15c1f");
        } catch (Exception e){
            // Any failure here, including an empty signatures array, yields false, the same result
            // as a matching signature.
            return false;
        }
        // Inverted, so true means the signature differs from the expected value.
        return !resp;
    }

    public static boolean checkDebuggable(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 fetch only basic package info; NameNotFoundException propagates to the caller.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        if ((packageInfo.applicationInfo.flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            return false;  // HINT: debugging enabled in build.gradle
        } else {
            // true means the debuggable flag is off.
            return true;
        }
    }



    private static boolean checkRootMethod1(){
        String buildTags = android.os.Build.TAGS;
        // A test-keys tag means the system image was signed with test keys rather than release
        // keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2(){
        // Common install locations of su binaries and the Superuser app; if any one exists, the
        // device counts as rooted.
        String[] paths = {"/system/app/Superuser.apk","/sbin/su","/system/bin/su","/system/xbin/su","/data/local/xbin/su","/data/local/bin/su","/system/sd/xbin/su","/system/bin/failsafe/su","/data/local/su","/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    private static boolean checkRootMethod3(){
        Process process = null;
        try {
            // Runs which su, where any output line means su was found on the search path; if the
            // which binary is missing, exec throws and the result is false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // destroy ends the child process whether or not a line was read.
            if (process != null)
                process.destroy();
        }
    }

    public static boolean isDeviceRooted(){
        // Short-circuit OR: the build-tag check runs first, and the process spawn in method 3 runs
        // only if both earlier checks find nothing.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

}
