/*
 * Drives the eKYC screens under Robolectric from the start screen through the signature, selfie
 * and video steps to the callback intent, one screen at a time. Each step helper clicks the
 * screen's own buttons and feeds host-side input such as recorded frames or pad strokes. The next
 * helper then builds the following activity from the intent the previous one started, as a phone
 * would. flowIntent signs a fresh token and stores it in the shared token field, which
 * assertCallback compares with the token echoed in the result, so flowIntent must run first within
 * a test. await polls a condition while idling the main looper, for results that do not arrive
 * within one looper pass.
 */
package net.obrevan.ekyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import standin.StandIn;

/** The eKYC flow, started as FaceAuthFragment starts it, against the stand-in liveness server. */
@RunWith(RobolectricTestRunner.class)
public class EkycFlowTest {
    /**
     * Server address handed to the start screen; the demo-form test shows the start screen stops
     * with a dialog when no address is given.
     */
    static final String SERVER = "https://ekyc.example";
    /**
     * Action named by the callback URL's intent: scheme; assertCallback checks that the started
     * callback intent carries it.
     */
    static final String CALLBACK_ACTION = "ir.selviro.special.dastine.EKYC_RESULT";
    // caller codes of the stand-in's flows: all three steps, signature, selfie, video, admittance only
    static final String ALL = "1001", SIGN = "1002", SELFIE = "1003", VIDEO = "1004", ADMITTANCE = "1005";
    /**
     * Token signed by the latest flowIntent call; assertCallback expects the result to echo this
     * exact value, so each test compares against its own flow.
     */
    String token;

    @Before
    public void setUp() throws Exception {
        // Camera and microphone are granted before every test so the capture screens find them
        // already granted.
        StandIn.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds the launch intent for a caller code, carrying the token, a fixed base64 token
     * signature and SERVER; the HS256 key is generated per call and dropped, so these tests never
     * check the token's HMAC.
     */
    Intent flowIntent(String callerCode) throws Exception {
        // The callbackURL's {token} and {tokenSignature} placeholders are filled in by the start
        // screen (the first test checks the filled CallbackURL); exp is one hour ahead in epoch
        // seconds, e.g. a clock of 1,700,000,000,000 ms gives 1,700,003,600.
        JSONObject claims = new JSONObject().put("callerCode", callerCode).put("orderId", "42").put("nationalCode", "0012345678")
                .put("callbackURL", "intent:#Intent;action=" + CALLBACK_ACTION + ";category=android.intent.category.DEFAULT;S.token={token};S.tokenSignature={tokenSignature};end")
                .put("callbackType", 2).put("exp", System.currentTimeMillis() / 1000 + 3600);
        token = Jwts.builder().setPayload(claims.toString()).signWith(Keys.secretKeyFor(SignatureAlgorithm.HS256)).compact();
        return new Intent(RuntimeEnvironment.getApplication(), firstStarterActivity.class)
                .putExtra("tokenValue", token).putExtra("tokenSignature", "c2lnbmF0dXJl").putExtra("serverAddress", SERVER);
    }

    /**
     * Polls every 20 ms, idling the main looper between polls so posted callbacks run, and fails
     * with "timed out" once 15 seconds pass; the condition is checked before any idle, so an
     * already-true condition returns at once.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    firstStarterActivity startFlow(String callerCode) throws Exception {
        return startFlow(flowIntent(callerCode));
    }

    /**
     * ShadowDialog.reset clears dialogs from an earlier flow so the await cannot be satisfied by a
     * stale one; the start screen counts as ready when its action button shows or when it has
     * raised a dialog, as for a refused caller code.
     */
    static firstStarterActivity startFlow(Intent flow) throws InterruptedException {
        ShadowDialog.reset();
        firstStarterActivity start = Robolectric.buildActivity(firstStarterActivity.class, flow).setup().get();
        await(() -> start.actionButton.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null);
        return start;
    }

    /** Presses "next" on the start screen, grants the permissions and opens the first step's screen. */
    static <T extends Activity> T firstStep(firstStarterActivity start, Class<T> screen) {
        // Clicking firstButton makes the start screen request permissions; answering request code
        // 1 with every asked permission granted is what starts the first step's screen.
        start.findViewById(R.id.firstButton).performClick();
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        start.onRequestPermissionsResult(1, asked, granted);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Clearing the queue keeps later reads of the start screen's started activities from
        // seeing this one again.
        shadowOf(start).clearNextStartedActivities();
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Text of the latest dialog's message view, or null when no dialog has appeared since the last
     * ShadowDialog.reset.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The host's part of recording: the frames that the code reads back from the recorded file. */
    static void hostFrame(Activity activity, String file, long atMicros) {
        // Registers a 1000 ms duration and one 60x80 frame at atMicros for the file in the
        // activity's cache dir, so MediaMetadataRetriever yields that frame when the code reads
        // the file; e.g. 500000 µs is half-way through the one-second clip.
        String path = activity.getCacheDir() + "/" + file;
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(path, atMicros, Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888));
    }

    /** The callback intent: the caller's action, a JWS of the result and the server's signature of it. */
    void assertCallback(Activity screen) throws Exception {
        // The callback is started only after the server answers, so wait for it before taking it
        // off the queue.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent callback = shadowOf(screen).getNextStartedActivity();
        assertEquals(CALLBACK_ACTION, callback.getAction());
        assertEquals(screen.getPackageName(), callback.getPackage());
        String jws = callback.getStringExtra("token");
        // Decodes the JWS's middle (payload) part with URL-safe Base64 and checks it echoes this
        // flow's token with result code 0.
        JSONObject result = new JSONObject(new String(Base64.decode(jws.split("\\.")[1], Base64.URL_SAFE)));
        assertEquals(token, result.getString("token"));
        assertEquals(0, result.getInt("resultCode"));
        // The signature extra is decoded with standard Base64, not URL-safe, and verified with
        // SHA256withRSA over the JWS text exactly as sent, against the certificate in the
        // truststore under target/standin.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(new FileInputStream("target/standin/truststore.p12"), "standin".toCharArray());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(trust.getCertificate("standin"));
        verifier.update(jws.getBytes("UTF-8"));
        assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(callback.getStringExtra("tokenSignature"))));
        // The step screen must be finishing once it has handed off the callback.
        assertTrue(screen.isFinishing());
    }

    /** The signature step: drawn on the pad, handed back, sent with next. */
    static void sign(LiveNessSignActivity sign) {
        // The doSighn click opens the pad; a down then move gesture draws one stroke, and okey
        // must return RESULT_OK before its result is fed back to the signing screen and next sends
        // it.
        sign.findViewById(R.id.doSighn).performClick();
        Intent toPad = shadowOf(sign).getNextStartedActivity();
        LiveNessDoSignActivity pad = Robolectric.buildActivity(LiveNessDoSignActivity.class, toPad).setup().get();
        pad.signPad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.signPad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.findViewById(R.id.okey).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        shadowOf(sign).receiveResult(toPad, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        sign.findViewById(R.id.next).performClick();
    }

    /** The selfie step: one frame captured and sent. */
    static void selfie(LiveNessEhrazActivity selfie) {
        // The frame is registered before the click so the capture can read it from pic.mp4; the
        // progress dialog must be up right after the click, and one second of looper time plus an
        // idle lets the send complete.
        hostFrame(selfie, "pic.mp4", 500000);
        selfie.findViewById(R.id.captureControl).performClick();
        assertTrue(selfie.progressDialog.isShowing());
        idleFor(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The video step: the shown phrase recorded and sent. */
    static void video(VideoCaptureActivity video) throws InterruptedException {
        // The first click starts recording and shows a six-digit phrase; after three seconds
        // vid.mp4 exists, the second click stops it, and only then does okeyButton become visible
        // to send the video.
        video.findViewById(R.id.captureControl).performClick();
        await(() -> video.phraseView.getText().toString().matches("\\d{6}"));
        idleFor(3000);
        assertTrue(new File(video.getCacheDir(), "vid.mp4").exists());
        video.findViewById(R.id.captureControl).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, video.okeyButton.getVisibility());
        video.okeyButton.performClick();
    }

    /** The next screen, opened from the intent that the one before sent, as a phone would. */
    static <T extends Activity> T next(Activity before, Class<T> screen) throws InterruptedException {
        await(() -> shadowOf(before).peekNextStartedActivity() != null);
        Intent next = shadowOf(before).getNextStartedActivity();
        // Fails when the started screen is not the expected class, so a wrong step order shows up
        // here.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A flow of all three steps, from the intent that starts it to the callback intent that it sends. */
    public static Intent passAllSteps(Intent flow) throws Exception {
        // Granted here as well because this public static helper can be called without this
        // class's @Before having run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LiveNessSignActivity sign = firstStep(startFlow(flow), LiveNessSignActivity.class);
        sign(sign);
        LiveNessEhrazActivity selfie = next(sign, LiveNessEhrazActivity.class);
        selfie(selfie);
        VideoCaptureActivity video = next(selfie, VideoCaptureActivity.class);
        video(video);
        // The video screen sends the callback intent, which is returned for the caller to inspect.
        await(() -> shadowOf(video).peekNextStartedActivity() != null);
        return shadowOf(video).getNextStartedActivity();
    }

    @Test
    public void startScreenSetsTheTokenListsTheStepsAndOpensTheFirst() throws Exception {
        // A leftover pic.mp4 in the cache must be deleted just by starting the flow.
        File stale = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.mp4");
        assertTrue(stale.createNewFile());
        firstStarterActivity start = startFlow(ALL);
        assertFalse(stale.exists());
        // For ALL the steps list names three steps, each line ending in a space before its
        // newline.
        assertEquals("1- اخذ امضا \n2- اخذ تصویر سلفی \n3- اخذ ویدیو سلفی \n", start.stepsText.getText().toString());

        LiveNessSignActivity sign = firstStep(start, LiveNessSignActivity.class);
        Intent in = sign.getIntent();
        // Both later steps are flagged on the first screen's intent, and CallbackURL has its
        // placeholders replaced by the token and the signature extra.
        assertTrue(in.getBooleanExtra("SelfiePermission", false) && in.getBooleanExtra("VideoPermission", false));
        assertEquals(token, in.getStringExtra("token"));
        assertTrue(in.getStringExtra("CallbackURL").contains("S.token=" + token + ";S.tokenSignature=c2lnbmF0dXJl;"));
    }

    @Test
    public void startScreenReportsARefusedTokenAndAFlowWithoutScreens() throws Exception {
        // An unknown caller code is refused with a dialog instead of a steps list.
        startFlow("9999");
        assertEquals("درخواست کننده ناشناخته است", dialogMessage());

        // ADMITTANCE lists one step that has no screen: the queue is cleared before the permission
        // answer is fed by hand, so the null check sees only what that answer started, and the
        // dialog reports that no step is defined.
        firstStarterActivity start = startFlow(ADMITTANCE);
        assertEquals("1- اخذ ویدیو اقرار \n", start.stepsText.getText().toString());
        start.findViewById(R.id.firstButton).performClick();
        shadowOf(start).clearNextStartedActivities();
        start.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals("مرحله‌ای برای انجام در این درخواست تعریف نشده است.", dialogMessage());
    }

    @Test
    public void signatureIsDrawnUploadedAndTheResultCalledBack() throws Exception {
        LiveNessSignActivity sign = firstStep(startFlow(SIGN), LiveNessSignActivity.class);
        sign(sign);
        assertCallback(sign);
    }

    @Test
    public void selfieFrameIsUploadedAndTheResultCalledBack() throws Exception {
        LiveNessEhrazActivity selfie = firstStep(startFlow(SELFIE), LiveNessEhrazActivity.class);
        selfie(selfie);
        // The progress dialog must be gone once the send has completed.
        assertFalse(selfie.progressDialog.isShowing());
        assertCallback(selfie);
    }

    @Test
    public void spokenVideoIsRecordedUploadedAndTheResultCalledBack() throws Exception {
        VideoCaptureActivity video = firstStep(startFlow(VIDEO), VideoCaptureActivity.class);
        video(video);
        assertCallback(video);
    }

    @Test
    public void cardPhotosComeBackFromTheScanScreen() throws Exception {
        // The card screen is built directly from a flow intent; pressing ro opens the scan screen
        // tagged from=ro, whose capture returns the photo bytes as SCAN_RESULT.
        LiveNessScanMeliCardActivity card = Robolectric.buildActivity(LiveNessScanMeliCardActivity.class, flowIntent(ALL)).setup().get();
        card.findViewById(R.id.ro).performClick();
        Intent toScan = shadowOf(card).getNextStartedActivity();
        assertEquals("ro", toScan.getStringExtra("from"));
        LiveNessScanImageActivity scan = Robolectric.buildActivity(LiveNessScanImageActivity.class, toScan).setup().get();
        hostFrame(scan, "vid.mp4", 250000);
        scan.findViewById(R.id.captureControl).performClick();
        idleFor(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent photo = shadowOf(scan).getResultIntent();
        assertTrue(photo.getByteArrayExtra("SCAN_RESULT").length > 0);

        // The same photo answers both the ro and the posht scans; only after both are both loaded
        // flags set.
        shadowOf(card).receiveResult(toScan, Activity.RESULT_OK, photo);
        card.findViewById(R.id.posht).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivity(), Activity.RESULT_OK, photo);
        assertTrue(card.roLoaded && card.poshtLoaded);
    }

    @Test
    public void spokenWordsAreCheckedByTheSpeechRecognizer() throws Exception {
        // Starting recording must ask for offline recognition; a wrong phrase leaves the counter
        // at 0/3, and three matches of currentPhrase move on to the signature screen.
        SpeechVerifyActivity speech = Robolectric.buildActivity(SpeechVerifyActivity.class, flowIntent(ALL)).setup().get();
        speech.findViewById(R.id.startRec).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue(shadowOf(recognizer).getLastRecognizerIntent().getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));

        say(recognizer, "نادرست");
        assertEquals("0/3", speech.counterView.getText().toString());
        for (int i = 0; i < 3; i++)
            say(recognizer, speech.currentPhrase);
        assertEquals(LiveNessSignActivity.class.getName(), shadowOf(speech).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Delivers words as the recognizer's only result, as if it had just been heard.
     */
    static void say(SpeechRecognizer recognizer, String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void localeStartersSetTheLocaleAndOpenTheStartScreen() throws Exception {
        // The English starter sets the default locale to en_US and passes the token on; the
        // Persian starter, started without extras, sets fa and still opens the start screen.
        StartEnEkyc en = Robolectric.buildActivity(StartEnEkyc.class, flowIntent(ALL)).setup().get();
        assertEquals(new Locale("en", "US"), Locale.getDefault());
        assertEquals(token, shadowOf(en).getNextStartedActivity().getStringExtra("tokenValue"));

        StartFaEkyc fa = Robolectric.buildActivity(StartFaEkyc.class).setup().get();
        assertEquals("fa", Locale.getDefault().getLanguage());
        assertEquals(firstStarterActivity.class.getName(), shadowOf(fa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void demoFormWithoutServerAddressStopsAtTheStartScreen() throws Exception {
        // The demo form builds a token holding the typed caller code but no server address, so the
        // start screen stops with the missing-server dialog.
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) form.findViewById(R.id.callerCode)).setText(ALL);
        ((TextView) form.findViewById(R.id.nationalId)).setText("0012345678");
        form.findViewById(R.id.openSDK).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertTrue(new String(Base64.decode(intent.getStringExtra("tokenValue").split("\\.")[1], Base64.URL_SAFE)).contains("\"callerCode\":\"" + ALL + "\""));

        Robolectric.buildActivity(firstStarterActivity.class, intent).setup();
        assertEquals("خطا در دریافت آدرس سرور های احراز هویت", dialogMessage());
    }

    @Test
    public void demoFormShowsTheReturnedResult() throws Exception {
        // The payload is chosen so its Base64url form contains "_", which only URL-safe decoding
        // reads back; the form must show the decoded payload as the dialog text.
        String payload = "{\"token\":\"t\",\"resultCode\":0,\"resultMessage\":\"???\"}";
        String jws = Jwts.builder().setPayload(payload).signWith(Keys.secretKeyFor(SignatureAlgorithm.HS256)).compact();
        assertTrue(jws.split("\\.")[1].contains("_"));
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("token", jws)).setup();
        assertEquals(payload, dialogMessage());
    }
}
