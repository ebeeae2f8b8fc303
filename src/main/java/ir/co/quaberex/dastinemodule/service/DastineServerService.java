/*
 * Keeps one DastineServer, held in a static field, running inside a foreground service. Each start
 * command first shows the notification. It then either stops the server and the service when
 * cmd=close, or creates and starts a server when none exists. stopServer runs on close and in
 * onDestroy, waits up to one second, and clears the field so a later start creates a new server.
 */
package ir.co.quaberex.dastinemodule.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import ir.co.quaberex.dastinemodule.R;

/**
 * Foreground service that keeps the DastineServer running. Started again on every screen resume
 * and at boot; the extra cmd=close stops the server and the service.
 */
public class DastineServerService extends Service {
    private static final String CHANNEL_ID = "dastine_server";
    private static final int NOTIFICATION_ID = 51356;
    private static DastineServer server;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the close check, so every start, close included, enters the foreground
        // state with the same notification id.
        startForeground(NOTIFICATION_ID, notification());
        if (intent != null && "close".equals(intent.getStringExtra("cmd"))) {
            stopServer();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // The lock is the class object, the same lock the static synchronized stopServer holds, so
        // creating and stopping the server never overlap and two starts cannot both bind the port.
        synchronized (DastineServerService.class) {
            if (server == null) {
                server = new DastineServer();
                server.start();
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed. The close path
        // returns START_NOT_STICKY so it stays stopped.
        return START_STICKY;
    }

    private Notification notification() {
        Notification.Builder builder;
        // Notification channels exist only from Android O, so older versions use the builder
        // without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.token).build();
    }

    private static synchronized void stopServer() {
        if (server != null) {
            try {
                // Waits up to 1000 ms for the server to stop. An interrupt is ignored and the
                // field is still cleared.
                server.stop(1000);
            } catch (InterruptedException ignored) {
            }
            server = null;
        }
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
