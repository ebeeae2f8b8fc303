/*
 * Records a one-second clip from a front or back camera preview, pulls a frame from the middle of
 * the clip and uploads it as a multipart image, using the server address and token held in static
 * fields of firstStarterActivity. On a zero response code it either hands off to
 * VideoCaptureActivity, when the launching intent allows video, or verifies the token, wraps the
 * result in a JWT, has the server sign it and opens the activity or action named in the
 * CallbackURL extra. The fields camera, cameraView and cameraStarted are shared: onResume,
 * startCamera and changecamera build them, and onPause and stopAndExtractFrame tear them down.
 * After most failures an error dialog is shown and the camera is reopened so the user can capture
 * again.
 */
package net.obrevan.ekyc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import camera.video.recorder.CameraBuilder;
import camera.video.recorder.CameraController;
import camera.video.recorder.CameraFacing;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import javax.crypto.SecretKey;

import net.obrevan.ekyc.ResponseUtils.Result;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveNessEhrazActivity extends AppCompatActivity {
    GLSurfaceView cameraView;
    ImageView captureControl;
    Button button;
    ImageView ovalView;
    ImageView changeCameraView;
    FrameLayout wrapView;
    VideoView videoView;
    CameraController camera;
    Bitmap capturedBitmap;
    public SharedPreferences prefs;
    String signedToken;
    /**
     * Read from the "trylimit" preference in onCreate, defaulting to 5; the shown code reads it
     * nowhere else.
     */
    int tryLimit = 5;
    boolean finished = false;
    /**
     * Holds a CameraFacing value as an int; onCreate replaces it with the "lenz" extra, and
     * changecamera flips it between the BACK and FRONT values.
     */
    int cameraFacing = CameraFacing.FRONT.getValue();
    /**
     * Replaced on each startCapturing call and set to null by onStop, which is why every later use
     * checks it for null first.
     */
    ProgressDialog progressDialog;
    /**
     * The frame-polling timer from stopAndExtractFrame, kept in a field so that onTick and
     * stopTimerAndFinish can cancel it.
     */
    CountDownTimer timer;
    private final int permissionRequestCode = 123;
    private boolean cameraStarted = false;

    Intent intent = null;
    /**
     * Retry counters for startCapturing, changecamera and startCamera. Each is incremented on
     * entry and reset to 0 on success, and it bounds the recursive retry in its catch block; for
     * example, if startCamera keeps failing, the count goes 1 through 5 and the check fails at 5,
     * so there are at most five attempts.
     */
    int startRetryCount = 0, changeCameraRetryCount = 0, openRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_live_ness_ehraz);

        progressDialog = new ProgressDialog(this);

        intent = getIntent();
        // Without a "lenz" extra, the FRONT value from the field initializer stays in place.
        cameraFacing = intent.getIntExtra("lenz", cameraFacing);
        // Initialize the views
        captureControl = (ImageView) findViewById(R.id.captureControl);
        button = (Button) findViewById(R.id.firstButton);
        ovalView = (ImageView) findViewById(R.id.oval);
        wrapView = (FrameLayout) findViewById(R.id.wrap_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        changeCameraView = (ImageView) findViewById(R.id.changeCameraButton);
        prefs = getSharedPreferences("shared", Context.MODE_PRIVATE);
        tryLimit = prefs.getInt("trylimit", 5);

    }

    @Override
    protected void onResume() {
        onResumeHook();
        // The camera is rebuilt on every resume because onPause drops both the controller and its
        // surface view.
        startCamera();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the device camera before dropping the reference, and detaches the GL view so
        // that the next startCamera call can add a fresh one.
        releaseCamera();
        camera = null;
        ((FrameLayout) findViewById(R.id.wrap_view)).removeView(cameraView);
        cameraView = null;
        super.onPause();
    }


    @Override
    protected void onStop() {
        // Cancels and dismisses the dialog and then nulls it; the null checks elsewhere depend on
        // this.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    private void onResumeHook() {

    }

    /**
     * Shows a non-cancelable progress dialog, records to pic.mp4 in the cache directory, and after
     * one second hands off to stopAndExtractFrame. The dialog stays up until a frame is found, the
     * upload ends, or the polling gives up.
     */
    public void startCapturing(View view) {
        startRetryCount++;
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();


            // The camera is closed at this point if a previous capture or onPause tore it down.
            if (!cameraStarted) startCamera();
            camera.startRecording(getCacheDir() + "/pic.mp4");

            // Record for one second, then stop and pick a frame from the clip
            CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    stopAndExtractFrame();
                }
            };
            // The interval equals the total time, so the work happens in onFinish, about 1000 ms
            // after start.
            countDownTimer.start();
            // Reset only when recording and the timer started without throwing.
            startRetryCount = 0;
        } catch (Exception e) {
            // On any exception the whole call is repeated with a null view, which the method does
            // not read, until startRetryCount reaches 5; each repeat creates and shows a new
            // progress dialog.
            if (startRetryCount < 5)
                startCapturing(null);
        }


    }

    /**
     * Adds a new GLSurfaceView to wrap_view, makes the container visible again because
     * stopAndExtractFrame hides it, and builds a 600x800 preview with auto focus and exposure for
     * the current facing.
     */
    public void startCamera() {
        openRetryCount++;
        try {
            cameraView = new GLSurfaceView(getApplicationContext());
            wrapView = (FrameLayout) findViewById(R.id.wrap_view);
            wrapView.setVisibility(View.VISIBLE);
            wrapView.addView(cameraView);
            camera = new CameraBuilder(this, cameraView)
                    .setFacing(cameraFacing == CameraFacing.BACK.getValue() ? CameraFacing.BACK : CameraFacing.FRONT)
                    .setPreviewSize(600, 800)
                    .setAutoFocus(true)
                    .setAutoExposure(true)
                    .setPictureSize(600, 800)
                    .build();
            // Set only after build succeeds, so startCapturing opens the camera again if a
            // previous attempt failed.
            cameraStarted = true;
            openRetryCount = 0;
        } catch (Exception e) {
            if (openRetryCount < 5)
                startCamera();
        }


    }

    /**
     * Closes the camera and removes its view, then polls pic.mp4 until a frame can be read. A
     * frame found goes to sendProbImage; if none is found within six seconds, the camera is
     * reopened for another try.
     */
    public void stopAndExtractFrame() {
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
            FrameLayout wrap = (FrameLayout) findViewById(R.id.wrap_view);
            wrap.removeView(cameraView);
            cameraView = null;
            // Hidden here; startCamera makes the container visible again.
            wrapView.setVisibility(View.GONE);
            cameraStarted = false;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            // Poll the recorded clip until a frame from its middle can be read
            final boolean[] frameFound = {false};
            // Ticks about once a second over six seconds, giving the clip several read attempts; a
            // read that throws while the file is not yet readable is ignored until the next tick.
            timer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!frameFound[0]) {
                        try {
                            retriever.setDataSource(getCacheDir() + "/pic.mp4");
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // Duration metadata is in milliseconds while getFrameAtTime takes
                            // microseconds; for example, a 1000 ms clip gives 1,000,000 µs, and
                            // the frame is read at 500,000 µs, the middle.
                            long timeInmillisec = Long.parseLong(time) * 1000;
                            long duration = timeInmillisec / 2;
                            Bitmap bmp = retriever.getFrameAtTime(duration);
                            if (bmp != null) {
                                if (progressDialog != null && progressDialog.isShowing() && !frameFound[0])
                                    progressDialog.dismiss();
                                // Set before uploading so that any tick already queued skips the
                                // work; the cancel below stops further ticks.
                                frameFound[0] = true;
                                sendProbImage(bmp);
                                timer.cancel();
                                retriever.release();
                            }

                        } catch (Exception ex) {
                        }
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                    }
                    // Reached when no frame was read in six seconds; the dialog is still up only
                    // in that case, so the camera is reopened for a new capture.
                    if (progressDialog != null && progressDialog.isShowing() && !frameFound[0]) {
                        progressDialog.dismiss();
                        startCamera();
                    }
                }
            };
            timer.start();

        } catch (Exception ex) {

            // Runs when teardown throws, for example when camera is already null. The camera is
            // reopened only if a capture was in progress.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                startCamera();
            }
            String errorReason = "stop/Throwable = " + ex.getMessage() + "\n\n";
            errorReason += "Throwable.getStackTrace = " + ex.getStackTrace().toString() + "\n\n";
            errorReason += "Throwable.getLocalizedMessage = " + ex.getLocalizedMessage() + "\n\n";

        }

    }

    /**
     * Runs the teardown, which also starts a polling timer, then cancels that timer at once and
     * finishes without setting a result.
     */
    public void cancel(View view) {
        stopAndExtractFrame();
        stopTimerAndFinish();

    }

    private void stopTimerAndFinish() {
        try {
            if (timer != null) {
                // Cancelling first keeps the polling ticks from uploading a frame after the
                // activity has closed.
                timer.cancel();
            }
        } catch (Exception ex) {
        }
        finish();
    }

    /** Stops and releases the camera, if one is open. */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Releases the current camera, clears every child of wrapView, flips the facing and builds a
     * new camera with the same settings as startCamera; cameraStarted is left unchanged.
     */
    public void changecamera(View view) {
        changeCameraRetryCount++;
        try {
            releaseCamera();
            wrapView.removeAllViews();
            cameraView = null;

            if (cameraFacing == CameraFacing.BACK.getValue())
                cameraFacing = CameraFacing.FRONT.getValue();
            else
                cameraFacing = CameraFacing.BACK.getValue();

            cameraView = new GLSurfaceView(getApplicationContext());
            wrapView.addView(cameraView);
            camera = new CameraBuilder(this, cameraView)
                    .setFacing(cameraFacing == CameraFacing.BACK.getValue() ? CameraFacing.BACK : CameraFacing.FRONT)
                    .setPreviewSize(600, 800)
                    .setAutoFocus(true)
                    .setAutoExposure(true)
                    .setPictureSize(600, 800)
                    .build();
            changeCameraRetryCount = 0;
        } catch (Exception e) {
            // Retries recursively, up to six attempts in all.
            if (changeCameraRetryCount < 6)
                changecamera(null);
        }


    }


    /**
     * Converts the frame to bytes with BitmapUtils.toBytes and posts it as the multipart part
     * "ProbImage" to SendProbImageByToken, with the shared token and FaceThreshold=-1 in the
     * query. Response code 0 continues the flow, 1 shows the exception's "ErrorMessage" and 2
     * shows the response message, both reopening the camera; any other code does nothing.
     */
    private void sendProbImage(Bitmap probImage) {
        App.ApiService apiService = App.getApiClient().create(App.ApiService.class);
        byte[] bytes = BitmapUtils.toBytes(probImage);

        RequestBody requestFile = RequestBody.create(MediaType.parse("media/*"), bytes);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("ProbImage", "ProbImage", requestFile);

        Call<ResponseBody> call;
        call = apiService.uploadProbImage(firstStarterActivity.serverAddress + "/api/Inquiry/SendProbImageByToken?tokenValue=" + firstStarterActivity.token + "&FaceThreshold=-1", body);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure closes the dialog, shows a fixed network-error message and
                // reopens the camera for another capture.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                String errorReason = "ehraz/sendToServer//call.toString = " + call.toString() + "\n\n";
                errorReason += "Throwable = " + t.getMessage() + "\n\n";
                errorReason += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                errorReason += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                showErrorDialog("خطا شبکه در دریافت اطلاعات درخواست");
                startCamera();
            }

            @Override
            public void onResponse(Call<ResponseBody> callResponse, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Result restResultObject = new Gson().fromJson(result, Result.class);

                    if (restResultObject.getRespnseCode() == 0) {
                        try {
                            // The "VideoPermission" extra from the launching intent decides
                            // whether video capture follows or the token is verified now.
                            boolean recordVideo = intent.getBooleanExtra("VideoPermission", false);
                            if (recordVideo) {
                                Intent startVideoRecord = new Intent(LiveNessEhrazActivity.this, VideoCaptureActivity.class);
                                // Copies every extra this activity was launched with into the new
                                // intent.
                                startVideoRecord.putExtras(getIntent());
                                // This activity finishes, with its polling timer cancelled, before
                                // the video screen starts.
                                stopTimerAndFinish();
                                startActivity(startVideoRecord);
                            } else {
                                verifyToken();
                            }
                        } catch (Exception ex) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            showErrorDialog(ex.getMessage());
                            startCamera();
                        }
                    } else if (restResultObject.getRespnseCode() == 1) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Gson turns an untyped field into a LinkedTreeMap, so the message is read
                        // by key; if "ErrorMessage" is missing, the resulting exception falls to
                        // the outer catch, which shows the generic message.
                        showErrorDialog(((LinkedTreeMap<String, Object>) restResultObject.getException()).get("ErrorMessage").toString());
                        startCamera();
                    } else if (restResultObject.getRespnseCode() == 2) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        showErrorDialog(restResultObject.getRespnseMessage());
                        startCamera();
                    }

                } catch (Exception e) {
                    // Also catches a null body, which Retrofit returns for unsuccessful HTTP
                    // responses, and a JSON parse failure; both show a fixed message and reopen
                    // the camera.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    e.printStackTrace();
                    String errorReason = "ehraz/sendToServer/call.toString = " + callResponse.toString() + "\n\n";
                    errorReason += "Throwable = " + e.getMessage() + "\n\n";
                    errorReason += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                    errorReason += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                    showErrorDialog("خطا در دریافت اطلاعات درخواست");
                    startCamera();
                }
            }
        });
    }

    /**
     * Calls VerifyToken with the shared token and passes the returned code and message to
     * signAndSend whatever their values. Failures here show a dialog but do not reopen the camera.
     */
    private void verifyToken() {
        App.ApiService apiService = App.getApiClient().create(App.ApiService.class);
        apiService.verifyToken(firstStarterActivity.serverAddress + "/api/Inquiry/VerifyToken?tokenValue=" + firstStarterActivity.token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    String responseBody = response.body().string();
                    Result temp = new Gson().fromJson(responseBody, Result.class);
                    signAndSend(temp.getRespnseCode(), temp.getRespnseMessage());

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorReason = "createResultAndsend/call.toString = " + call.toString() + "\n\n";
                    errorReason += "Throwable = " + e.getMessage() + "\n\n";
                    errorReason += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                    errorReason += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                    showErrorDialog("خطا در دریافت اطلاعات درخواست");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                String errorReason = "createResultAndsend//call.toString = " + call.toString() + "\n\n";
                errorReason += "Throwable = " + t.getMessage() + "\n\n";
                errorReason += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                errorReason += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                showErrorDialog("خطا شبکه در دریافت اطلاعات درخواست");
            }
        });
    }

    /**
     * The retry button has a null listener, so it only closes the dialog; the camera is reopened
     * by the caller, not by this button.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message)
                .setIcon(R.drawable.warning)
                .setTitle("خطا")
                .setPositiveButton("تلاش مجدد", null)
                .show();

    }

    /**
     * Returns RESULT_OK with the launch extras plus the bytes of capturedBitmap under
     * "SCAN_RESULT", then finishes through stopTimerAndFinish.
     */
    public void okey(View view) {
        Intent intent1 = new Intent();
        intent1.putExtras(getIntent());
        intent1.putExtra("SCAN_RESULT", BitmapUtils.toBytes(capturedBitmap));
        setResult(Activity.RESULT_OK, intent1);
        stopTimerAndFinish();
    }

    /**
     * Builds the JSON payload by hand, with JSONObject.quote escaping both strings; String.valueOf
     * turns a missing "token" extra into the text null. For example, token "abc", code 0 and
     * message "ok" give {"token":"abc","resultCode": 0,"resultMessage":"ok"}.
     */
    private void signAndSend(int resultCode, String resultMessage) {
        // A new random HS256 key is generated on each call and is not stored anywhere.
        SecretKey key = Keys.secretKeyFor(SignatureAlgorithm.HS256);
        String dataToSign = "{\"token\":" + JSONObject.quote(String.valueOf(getIntent().getStringExtra("token"))) + ",\"resultCode\": " + resultCode + ",\"resultMessage\":" + JSONObject.quote(String.valueOf(resultMessage)) + "}";
        signedToken = Jwts.builder().setPayload(dataToSign).signWith(key).compact();

        App.ApiService apiService = App.getApiClient().create(App.ApiService.class);
        // The compact JWT, made of base64url parts joined by dots, is appended to the query as it
        // is; the server's signature comes back in the result field.
        apiService.signData(firstStarterActivity.serverAddress + "/api/home/SignData?dataToSign=" + signedToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    String responseBody = response.body().string();
                    Result temp = new Gson().fromJson(responseBody, Result.class);
                    if (temp.getRespnseCode() == 0) {
                        try {
                            // Takes the text after ";action=" up to ";category="; for example,
                            // "x;action=a.b.C;category=d" gives "a.b.C". A CallbackURL without
                            // ";action=" throws an index exception, which the last catch shows in
                            // a dialog.
                            String pathPrefix = getIntent().getStringExtra("CallbackURL").split(";action=")[1];
                            String intentClassName = pathPrefix.split(";category=")[0];
                            // If the text loads as a class, an explicit intent to that class is
                            // used.
                            Class<?> cls = Class.forName(intentClassName);
                            Intent Op = new Intent(LiveNessEhrazActivity.this, cls);
                            Op.addCategory(Intent.CATEGORY_DEFAULT);
                            Op.addCategory(Intent.CATEGORY_BROWSABLE);
                            Op.putExtra("token", signedToken);
                            Op.putExtra("tokenSignature", (String) temp.getResult());
                            finish();
                            startActivity(Op);
                        } catch (ClassNotFoundException e) {
                            // The callback names an action rather than a class of this app
                            e.printStackTrace();
                            String pathPrefix = getIntent().getStringExtra("CallbackURL").split(";action=")[1];
                            String IntentCategory = pathPrefix.split(";category=")[0];
                            // Otherwise the same text is used as an intent action, limited to this
                            // app's package.
                            Intent Op = new Intent(IntentCategory);
                            Op.setPackage(getPackageName());
                            Op.addCategory(Intent.CATEGORY_DEFAULT);
                            Op.addCategory(Intent.CATEGORY_BROWSABLE);
                            Op.putExtra("token", signedToken);
                            Op.putExtra("tokenSignature", (String) temp.getResult());
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            finish();
                            startActivity(Op);
                        } catch (Exception e) {
                            showErrorDialog(e.getMessage());
                        }
                    } else {
                        // A non-zero code shows the toString of the exception object.
                        showErrorDialog(temp.getException().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorReason = "signResultTosend/call.toString = " + call.toString() + "\n\n";
                    errorReason += "Throwable = " + e.getMessage() + "\n\n";
                    errorReason += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                    errorReason += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";
                    showErrorDialog("خطا در دریافت اطلاعات درخواست");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                String errorReason = "signResultTosend//call.toString = " + call.toString() + "\n\n";
                errorReason += "Throwable = " + t.getMessage() + "\n\n";
                errorReason += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                errorReason += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";
                showErrorDialog("خطا شبکه در دریافت اطلاعات درخواست");
            }

        });
    }
}
