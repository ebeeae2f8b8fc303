/*
 * Boolean checks for root access and debugging. One scans each PATH directory for an su file.
 * Others ask the Debug and ApplicationInfo APIs whether a debugger is attached or the app is
 * marked debuggable. One times a busy loop in thread CPU time, and an instance method looks for
 * running services whose process name mentions a superuser tool. No check depends on another.
 */
package ir.co.quaberex.dastine.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.File;
import java.util.List;

public class Chk {

    // Check for SU Binary
    public static boolean ckRt() {
        String path = System.getenv("PATH");
        // Each colon-separated PATH entry is probed for an su file, and the first hit returns
        // true.
        for (String p : path.split(":")) {
            if (new File(p, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    // Check whether a debugger is attached
    public static boolean dctDbg(final Context context) {
        return Debug.isDebuggerConnected();
    }

    // Detect an attached debugger by timing anomaly
    static boolean dctTrdCuTme() {
        long begin = Debug.threadCpuTimeNanos();
        // threadCpuTimeNanos counts only this thread's CPU time; if the empty loop takes
        // 10,000,000 ns (10 ms) or more, the result is true.
        for (int i = 0; i < 1000000; ++i) {
            // To dummy loop
        }
        long end = Debug.threadCpuTimeNanos();
        long diff = end - begin;
        return (diff >= 10000000); // Too long
    }

    // Check App Debuggable which settings in the Manifest
    public static boolean isDbg(final Context context) {
        // FLAG_DEBUGGABLE is a single bit, so a nonzero AND means the manifest marks the app
        // debuggable.
        return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public boolean ckRnProcesses(final Context context) {
        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns at most 300 entries; since API 26 this call reports only the caller's own
        // services.
        List<ActivityManager.RunningServiceInfo> procList = actvityManager.getRunningServices(300);
        boolean bFound = false;
        if (procList != null) {
            for (int i = 0; i < procList.size(); i++) {
                String sProc = procList.get(i).process;
                // Substring match on the process name; the loop keeps scanning after a match but
                // the result stays true.
                if (sProc.contains("supersu") || sProc.contains("superuser")) {
                    bFound = true;
                }
            }
        }
        return bFound;
    }
}
