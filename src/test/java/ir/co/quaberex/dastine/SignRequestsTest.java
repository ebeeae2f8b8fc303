/*
 * Drives the app's sign-request paths under Robolectric and checks the notifications, dialogs,
 * started services and started activities that each path leaves behind. Before each test, setUp
 * registers the keystore provider and calls StandIn.ensureStarted. The queue tests also call
 * activatedFor, which seeds the licence and the RSA_MASTER key that those screens need. waitFor
 * runs the main looper until an asynchronous result appears, and swipe ends a row swipe through
 * ItemTouchHelper's callback without any touch events. Each test builds its own components, so the
 * order of the tests does not matter.
 */
package ir.co.quaberex.dastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.journeyapps.barcodescanner.CaptureActivity;

import androidkeystore.AndroidKeyStoreProvider;
import ir.co.quaberex.dastine.dao.NotificationRepository;
import ir.co.quaberex.dastine.model.MyWorker;
import ir.co.quaberex.dastine.model.NotificationDbHelper;
import ir.co.quaberex.dastine.receivers.BootReceiver;
import ir.co.quaberex.dastinemodule.service.DastineServerService;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Sign requests: a push, the request screen, the web page, the server's queue, the QR scan, the boot start. */
@RunWith(RobolectricTestRunner.class)
public class SignRequestsTest {
    /**
     * Robolectric hands each test a fresh application, so preferences, notifications and
     * started-intent records from one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This must run before any KeyPairGenerator or KeyStore lookup of "AndroidKeyStore" by
        // name, which activatedFor and the queue test both make.
        AndroidKeyStoreProvider.register();
        StandIn.ensureStarted();
    }

    /** Behind the activation gate: the licence text and the app key that activation leaves. */
    private void activatedFor(String nationalId) throws Exception {
        // The national id picks the queue the screen lists: the tests expect two rows for
        // 0012345679 and none for 0099999999.
        app.getSharedPreferences("APP_LICENSE", Context.MODE_PRIVATE).edit().putString("APP_LICENSE",
                "<license>LIC-8-0001</license><nationalid>" + nationalId + "</nationalid>").commit();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // The alias and the sign purpose match the entry that the queue test deletes later to
        // reach the path where a delete cannot be signed.
        generator.initialize(new KeyGenParameterSpec.Builder("RSA_MASTER", KeyProperties.PURPOSE_SIGN).build());
        generator.generateKeyPair();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so a result that is already true returns without idling.
        // Otherwise each pass checks the 20-second deadline, runs the callbacks posted to the main
        // looper, then sleeps 20 ms so background threads can progress, which makes roughly 1000
        // passes at most.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pushIsShownAndStoredAndItsTapOpensTheRequest() {
        // The owner, subject and url data keys are the ones the later assertions find again in the
        // stored row and on the request screen.
        RemoteMessage push = new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("owner", "Test Bank").addData("subject", "Loan contract")
                .addData("url", "https://isg.example/sign/77").build();
        // The test calls onMessageReceived directly, so no messaging transport is involved, and
        // the service only needs create() first.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The repository is reached through getInstance, so rows can already exist. The test
        // filters by url, and get() throws if no row matches, which fails the test.
        NotificationDbHelper row = NotificationRepository.getInstance().getAllNotifs().stream()
                .filter(r -> "https://isg.example/sign/77".equals(r.getUrl())).findFirst().get();
        assertEquals("Loan contract", row.getSubject());

        // The intent saved in the notification's PendingIntent is what a tap would deliver, so
        // launching SignReqActivity with it plays the tap.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        SignReqActivity screen = Robolectric.buildActivity(SignReqActivity.class, tap).setup().get();
        assertEquals("Test Bank", ((TextView) screen.findViewById(R.id.txtSignOwner)).getText().toString());
        assertEquals("Loan contract", ((TextView) screen.findViewById(R.id.txtSignTitle)).getText().toString());
        assertEquals("https://isg.example/sign/77", screen.url);
    }

    /** The worker runs on a background thread and shows its confirmation over other apps. */
    @Test
    public void workerShowsTheConfirmationDialog() throws Exception {
        Data input = new Data.Builder().putString("owner", "Test Bank").putString("url", "https://isg.example/sign/77").build();
        MyWorker worker = new MyWorker(app, new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), null, 0, null, null, null, null, null));
        // get() blocks until doWork finishes on the other thread and rethrows anything it threw.
        // The looper is idled after that so the dialog the worker posted to the main thread gets
        // shown.
        Executors.newSingleThreadExecutor().submit(worker::doWork).get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The overlay window type is what lets the dialog appear over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
    }

    /** OK starts the signing service and opens the page; the page can go to a browser. */
    @Test
    public void okOpensThePageAndStartsTheSigningService() {
        Intent request = new Intent(app, SignReqActivity.class).putExtra("owner", "Office")
                .putExtra("subject", "Leave form").putExtra("url", "https://isg.example/sign/5");
        SignReqActivity screen = Robolectric.buildActivity(SignReqActivity.class, request).setup().get();
        screen.findViewById(R.id.btn_ok).performClick();

        // The service start is recorded on the application, while the page start is recorded on
        // the screen that launched it.
        assertEquals(DastineServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(ISGActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // ISGActivity is built from the exact intent the screen started, so the asserted url is
        // the one that passed through that intent's extras.
        ISGActivity isg = Robolectric.buildActivity(ISGActivity.class, page).setup().get();
        assertEquals("https://isg.example/sign/5", shadowOf((WebView) isg.findViewById(R.id.webview)).getLastLoadedUrl());
        isg.findViewById(R.id.btnOpenInBrowser).performClick();
        Intent browser = shadowOf(isg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://isg.example/sign/5", browser.getDataString());
    }

    /** The queue of the user's national code: two requests listed with their icons, a tap, a swipe deletes one on the server. */
    @Test
    public void queueListsOpensAndDeletesRequests() throws Exception {
        activatedFor("0012345679");
        ActivityController<SignQueueListActivity> controller = Robolectric.buildActivity(SignQueueListActivity.class).setup();
        SignQueueListActivity queue = controller.get();
        RecyclerView list = queue.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Without a size and a layout pass no rows are bound, and findViewHolderForAdapterPosition
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("1403/05/12 10:30", ((TextView) first.itemView.findViewById(R.id.tv_time)).getText().toString());
        ImageView icon = first.itemView.findViewById(R.id.iv_main);
        // The test keeps the first drawable and waits for a different object, which shows that the
        // loaded icon replaced the placeholder.
        Drawable placeholder = icon.getDrawable();
        waitFor(() -> icon.getDrawable() != placeholder);

        first.itemView.performClick();
        Intent request = shadowOf(queue).getNextStartedActivity();
        assertEquals("https://vendor-services.example/sign/1001", request.getStringExtra("url"));
        assertEquals("قرارداد تسهیلات", request.getStringExtra("subject"));
        ImageView image = Robolectric.buildActivity(SignReqActivity.class, request).setup().get().findViewById(R.id.imgSignImage);
        waitFor(() -> image.getDrawable() != null);

        swipe(queue, first);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A progress dialog that is no longer showing means the screen released it after the
        // server accepted the delete.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // polling goes on after the screen comes back, and the server no longer has the request
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Pausing and resuming restarts polling. A new adapter instance marks a fresh fetch, and
        // its single row shows the server really dropped the deleted request.
        controller.pause().resume();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getItemCount());

        // a delete that cannot be signed (no app key) lets go of the screen
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before deleteEntry; passing null is how the Android keystore
        // is loaded.
        keys.load(null);
        keys.deleteEntry("RSA_MASTER");
        // The list is laid out again because the adapter was replaced and the row at position 0
        // has to be bound before it can be swiped.
        list.layout(0, 0, 1080, 1920);
        swipe(queue, list.findViewHolderForAdapterPosition(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(queue.isRunning);
    }

    private static void swipe(SignQueueListActivity queue, RecyclerView.ViewHolder row) throws Exception {
        // mCallback is a private field of ItemTouchHelper, so this reflection depends on that
        // library's internals and breaks if the field is renamed.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(queue.itemTouchHelper)).onSwiped(row, ItemTouchHelper.LEFT);
    }

    @Test
    public void emptyQueueShowsNoRows() throws Exception {
        // This id has no queued requests. The adapter is still set when the list is empty, which
        // is why the wait is on the adapter existing rather than on a row count.
        activatedFor("0099999999");
        RecyclerView list = Robolectric.buildActivity(SignQueueListActivity.class).setup().get().findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void scannedQrLinkOpensThePage() {
        FirebaseApp.initializeApp(app); // the platform's part at start (FirebaseInitProvider)
        shadowOf(app).checkActivities(true); // as a phone, refuse activities the manifest lacks
        MKeyoneActivity main = Robolectric.buildActivity(MKeyoneActivity.class).setup().get();
        main.findViewById(R.id.btnQRConnection).performClick();
        // The QR button starts the scanner for a result. receiveResult then hands back SCAN_RESULT
        // and SCAN_RESULT_FORMAT in the form the scanner library returns them, and the main screen
        // opens the scanned url in ISGActivity.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://isg.example/qr/9").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ISGActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://isg.example/qr/9", page.getStringExtra("url"));
    }

    @Test
    public void bootStartsTheSigningService() {
        // onReceive is called directly with the boot action, so only the receiver's own handling
        // is tested, not how the broadcast is delivered.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DastineServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
