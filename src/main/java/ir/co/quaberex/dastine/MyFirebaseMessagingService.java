/*
 * Receives Firebase Cloud Messaging data messages. When the screen is off it first takes timed
 * wake locks, then shows a high-priority notification that opens SignReqActivity with the
 * message's owner, url and subject, and stores the same three values in a Room database. Each
 * notification gets an id taken from the current time in seconds and a channel whose id is the
 * message's url.
 */
package ir.co.quaberex.dastine;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.room.Room;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.co.quaberex.dastine.dao.NotificationRepository;
import ir.co.quaberex.dastine.db.AppDatabase;
import ir.co.quaberex.dastine.model.NotificationDbHelper;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PKI";
    public Handler handler;
    public  AppDatabase appDatabase;

    private void sendNotification(String owner, String url, String subject) {

        // The id is epoch seconds modulo Integer.MAX_VALUE: 1700000000 s gives 1700000000 itself,
        // which is below 2147483647. Two messages within the same second share an id, and the
        // second replaces the first.
        int notificationId = (int) ((new Date().getTime()/1000L)%Integer.MAX_VALUE);
        Intent intent = new Intent(this, SignReqActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("owner", owner);
        intent.putExtra("url", url);
        intent.putExtra("subject", subject);
        // The notification id is also the request code, so PendingIntents for different seconds
        // stay separate and keep their own extras. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The url value doubles as the notification channel id, so each distinct url gets its own
        // channel.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, url)
                        .setSmallIcon(R.drawable.ic_stat_sign)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(owner)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating a channel with an existing id again does
        // not create a duplicate.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(url, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    @Override

    public void onMessageReceived(RemoteMessage remoteMessage) {
        // isInteractive is used from API 20, isScreenOn below it.
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock;
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT >= 20)
            screenOn = manager.isInteractive();
        else
            screenOn = manager.isScreenOn();

        if (!screenOn) {
            // Both wake locks use a 10000 ms timeout, so they release themselves after ten seconds
            // without an explicit release call.
            wakeLock = manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MH24_SCREENLOCK");
            wakeLock.acquire(10000);
            PowerManager.WakeLock wl_cpu = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24_SCREENLOCK");
            wl_cpu.acquire(10000);
        }

        // Messages without a data payload produce no notification and no database row.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage.getData().get("owner"), remoteMessage.getData().get("url"), remoteMessage.getData().get("subject"));
            NotificationDbHelper notificationDbHelper = new NotificationDbHelper();
            notificationDbHelper.setUrl(remoteMessage.getData().get("url"));
            notificationDbHelper.setSubject(remoteMessage.getData().get("subject"));
            notificationDbHelper.setOwner(remoteMessage.getData().get("owner"));
            saveDataToDB(notificationDbHelper);
        }
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void scheduleJob(Map<String, String> data) {
    }

    private void handleNow() {
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Builds a new Room database handle on every call and allows main-thread queries. It passes
     * the handle to the repository's getInstance before the no-argument getInstance inserts the
     * row.
     */
    void saveDataToDB(NotificationDbHelper notificationDbHelper){
        appDatabase = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "notifdb.db").allowMainThreadQueries().build();
        NotificationRepository.getInstance(appDatabase);
        NotificationRepository.getInstance().addNotif(notificationDbHelper);
    }

    /**
     * The dialog is built on the application context, not on an activity, and shows the owner in
     * front of a fixed label.
     */
    public void showSignDialog(String owner, String url) {
        Dialog dialog = new Dialog(getApplicationContext());
        dialog.setContentView(R.layout.sign_confirmation_layout);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        TextView txtSignMes = dialog.findViewById(R.id.txtSignReqMes);
        txtSignMes.setText(owner + "درخواست امضا از طرف: ");
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        btn_ok.setOnClickListener(v -> {
        });
        dialog.show();
    }
}
