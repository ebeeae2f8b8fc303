/*
 * Starts DastineServerService as a foreground service whenever this receiver gets a broadcast,
 * without checking which intent action arrived.
 */
package ir.co.quaberex.dastine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import ir.co.quaberex.dastinemodule.service.DastineServerService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, DastineServerService.class);
        // ContextCompat calls startForegroundService on API 26 and newer, and plain startService
        // on older releases.
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
