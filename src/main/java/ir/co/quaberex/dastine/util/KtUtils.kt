/*
 * Reports whether the system exempts this app from battery optimization, using the power service
 * from the application context.
 */
package ir.co.quaberex.dastine.util

import android.content.Context
import android.os.Build
import android.os.PowerManager

class KtUtils {
    companion object{
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName = context.applicationContext.packageName
            // The check exists only from API 23, so older releases always get true.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                powerManager.isIgnoringBatteryOptimizations(packageName)
            } else {
                true
            }
        }


    }

}
