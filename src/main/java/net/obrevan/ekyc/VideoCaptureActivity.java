/*
 * Records a short front- or back-camera video while the user reads a phrase fetched from the
 * server, plays it back, uploads it, and then hands a signed result to a callback activity. A tap
 * on the capture control runs cap, which fetches the phrase, counts down 3..2..1 and calls
 * startRecording. A stop tap, the 20-second timer, cancel or onPause then ends the take through
 * finishRecording, which tears down the camera and replays the cache file vid.mp4. okey then
 * chains three requests: the upload must report code 0 before verifyToken runs, verifyToken passes
 * whatever code it gets to signResult, and signResult launches the callback only on code 0. The
 * tag on captureControlView ("start" or "stop") and the static started flag are the shared state
 * that decides what taps and lifecycle callbacks do.
 */
package net.obrevan.ekyc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.video.recorder.CameraBuilder;
import camera.video.recorder.CameraController;
import camera.video.recorder.CameraFacing;
import com.google.gson.Gson;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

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

public class VideoCaptureActivity extends AppCompatActivity {
    /**
     * Request code sent with the audio permission request and matched in
     * onRequestPermissionsResult to recognise its answer.
     */
    private final int permissionRequestCode=123;
    /**
     * Set true in onStart and false in onStop; startRecording does nothing while it is false, and
     * finishRecording shows its progress dialog only while it is true.
     */
    static boolean started;
    /**
     * Holds the numeric value of a CameraFacing constant; initCamera and changecamera map any
     * value other than BACK's to FRONT when building the camera.
     */
    int cameraFacing= CameraFacing.FRONT.getValue();
    GLSurfaceView cameraView;         //displays camera preview
    CameraController camera;
    /**
     * Compact JWT produced in signResult and read back in its callback to fill the "token" extra
     * of the callback intent.
     */
    String signedToken;
    TextView counterView;          //displays countdown to recording start
    ImageView recordingIcon;       //"recording" icon
    TextView phraseView;              //phrase to speak during recording
    TextView timerView;               //recording duration
    ImageView captureControlView;         //button to start/stop capture
    ImageView ovalView;
    Button okeyButton;                //button to send the recorded video
    FrameLayout wrapView;
    /**
     * Only the instance most recently assigned here is cancelled by onStop.
     */
    CountDownTimer promptTimer;    //timer for  3..2..1.. and for the playback delay
    /**
     * Runs the 20-second recording limit; finishRecording and onStop cancel it so that a manual
     * stop is not followed by a second finish when the timer runs out.
     */
    CountDownTimer recordTimer;
    VideoView videoView;
    MediaController mediaController;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Texts parsed from the GetRandomText response; only the first entry is used.
     */
    private ArrayList<String> randomTexts;
    /**
     * Phrase shown to the user and sent with the upload; it stays "..." when no phrase could be
     * read, and otherwise keeps the last fetched phrase across retakes.
     */
    String randomText="...";
    boolean videoReady=false;
    /**
     * Asks for microphone access at runtime; below API 23 nothing is requested because permissions
     * there are granted at install time.
     */
    private void requestAudioPermission() {
        if(Build.VERSION.SDK_INT>=23){    //Android 6.0
            String[] PERMISSIONS = {android.Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, PERMISSIONS, permissionRequestCode);
        }
    }

    /**
     * Asks the server whether firstStarterActivity.token is valid and forwards the response code
     * and message, whatever their values, to signResult; a network failure or an unreadable body
     * closes the progress dialog and shows an error dialog instead.
     */
    private void verifyToken(){//on server
        App.getApiClient().create(App.ApiService.class)
                .verifyToken(firstStarterActivity.serverAddress+"/api/Inquiry/VerifyToken?tokenValue="+ firstStarterActivity.token)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                        String errorMessage = "video/createResultAndsend//call.toString = " + call.toString() + "\n\n";
                        errorMessage += "Throwable = " + t.getMessage() + "\n\n";
                        errorMessage += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                        errorMessage += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";

                        showError("خطا شبکه در دریافت اطلاعات درخواست");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // response.body() is null for a non-2xx reply; the resulting exception
                        // lands in the catch below and is reported like a parse failure.
                        try {
                            String json = response.body().string();
                            Gson gson = new Gson();
                            Result myResultModel = gson.fromJson(json,  Result.class);
                            signResult(myResultModel.getRespnseCode(),myResultModel.getRespnseMessage());

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                            String errorMessage = "video/createResultAndsend" + "call.toString = " + call.toString() + "\n\n";
                            errorMessage += "Throwable = " + e.getMessage() + "\n\n";
                            errorMessage += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                            errorMessage += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";

                            showError("خطا در دریافت اطلاعات درخواست");
                        }
                    }
                });
    }

    /**
     * Returns the screen to its idle state: preview container and oval visible, playback hidden,
     * timer at zero and the capture control showing the record image. It leaves the visibility of
     * captureControlView and okeyButton as it was.
     */
    private void resetUi(){
        counterView.setText("");
        recordingIcon.setVisibility(View.INVISIBLE);
        phraseView.setText("...");
        timerView.setText("00:00/00:20");
        captureControlView.setImageResource(R.drawable.record);
        // cap and onPause read this tag; because finishRecording calls this method, every stop
        // path leaves the control ready for a new take.
        captureControlView.setTag("start");
        wrapView.setVisibility(View.VISIBLE);
        ovalView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
    }

    /**
     * Builds and shows an alert with the given message; its single button has no listener, so
     * tapping it only closes the dialog.
     */
    private void showError(String err){
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(err)
                .setIcon(R.drawable.warning)
                .setTitle("خطا")
                .setPositiveButton("تلاش مجدد", null);
        mAlertDialog.show();
    }

    /**
     * Builds a small JSON payload from the intent's "token" extra and the verification result and
     * signs it as a JWT. It then asks the server to sign that JWT through SignData and, on code 0,
     * starts the activity named in the CallbackURL extra with both values.
     */
    private void signResult(int respnseCode,String respnseMessage){
        // A new random HS256 key is created on every call and lives only in this local variable.
        SecretKey key = Keys.secretKeyFor(SignatureAlgorithm.HS256);
        // values are quoted and escaped so they cannot alter the JSON structure
        String streamToSign="{\"token\":"+JSONObject.quote(String.valueOf(getIntent().getStringExtra("token")))+",\"resultCode\": "+respnseCode+",\"resultMessage\":"+JSONObject.quote(String.valueOf(respnseMessage))+"}";
        // The payload is set as raw text rather than as claims, so the JWT body is exactly the
        // string above.
        signedToken = Jwts.builder().setPayload(streamToSign).signWith(key).compact();


        // The compact JWT goes into the query string as it is; its base64url parts and dots use
        // only URL-safe characters.
        App.getApiClient().create(App.ApiService.class)
                .signData(firstStarterActivity.serverAddress+"/api/home/SignData?dataToSign=" + signedToken)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                        String errorMessage = "video/signResultTosend//call.toString = " + call.toString() + "\n\n";
                        errorMessage += "Throwable = " + t.getMessage() + "\n\n";
                        errorMessage += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                        errorMessage += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";

                        showError("خطا شبکه در دریافت اطلاعات درخواست");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String json = response.body().string();
                            Gson gson = new Gson();
                            Result myResultModel = gson.fromJson(json,  Result.class);
                            // Any other code shows the text of the result's exception field
                            // instead of launching the callback.
                            if(myResultModel.getRespnseCode()==0)//if code zero for success
                            {
                                try {
                                    // The callback target is the text between ";action=" and the
                                    // next ";category="; for example
                                    // "intent:#Intent;action=a.b.Done;category=x;end" yields
                                    // "a.b.Done". A missing extra or a missing ";action=" throws,
                                    // and the generic catch below shows its message.
                                    final String callBackURL=VideoCaptureActivity.this.getIntent().getStringExtra("CallbackURL").split(";action=")[1].split(";category=")[0];
                                    // The target is first tried as a fully qualified class name
                                    // for an explicit intent.
                                    Intent intent = new Intent(VideoCaptureActivity.this, Class.forName(callBackURL));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.putExtra("token",signedToken);
                                    intent.putExtra("tokenSignature",(String)myResultModel.getResult());
                                    if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                                    VideoCaptureActivity.this.finish();
                                    // This activity is finished first, so going back from the
                                    // callback target does not return to the capture screen.
                                    VideoCaptureActivity.this.startActivity(intent);
                                }   catch (ClassNotFoundException e)
                                {
                                    e.printStackTrace();
                                    // When no class has that name, the same text is used as an
                                    // intent action, limited by setPackage to this app's own
                                    // package.
                                    final String callBackURL=VideoCaptureActivity.this.getIntent().getStringExtra("CallbackURL").split(";action=")[1].split(";category=")[0];
                                    Intent intent = new Intent(callBackURL);
                                    intent.setPackage(VideoCaptureActivity.this.getPackageName());
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.putExtra("token",signedToken);
                                    intent.putExtra("tokenSignature",(String)myResultModel.getResult());
                                    if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                                    VideoCaptureActivity.this.finish();
                                    VideoCaptureActivity.this.startActivity(intent);
                                }   catch (Exception exception)
                                {
                                    if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                                    showError(exception.getMessage());
                                }
                            }
                            else
                            {
                                if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                                showError(myResultModel.getException().toString());
                            }


                        } catch (Exception e) {
                            if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                            e.printStackTrace();
                            String errorMessage = "video/signResultTosend/" + "call.toString = " + call.toString() + "\n\n";
                            errorMessage += "Throwable = " + e.getMessage() + "\n\n";
                            errorMessage += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                            errorMessage += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";

                            showError("خطا در دریافت اطلاعات درخواست");
                        }
                    }
                });
    }

    /**
     * Replaces the preview surface with a fresh GLSurfaceView inside wrapView and builds a new
     * camera controller on it, with 600x800 preview and output sizes and filtering skipped.
     * onCreate and onResume call it, and so does cap when camera is null.
     */
    public void initCamera() {//get capture controller
        wrapView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        ovalView.setVisibility(View.VISIBLE);
        cameraView=null;
        cameraView = new GLSurfaceView(getApplicationContext());
        wrapView.removeAllViews();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.wrap_view);
        frameLayout.addView(cameraView);
        // When camera is null, the release call throws and the empty catch absorbs it, so the same
        // code serves both the first setup and a rebuild.
        try{
            camera.release();
            camera=null;
        }catch (Exception ex)
        {
        }
        camera=new CameraBuilder(this,cameraView).facing(cameraFacing != CameraFacing.BACK.getValue() ?CameraFacing.FRONT : CameraFacing.BACK).previewSize(600, 800).skipFilter(true).outputSize(600, 800).build() ;
    }

    /**
     * Starts writing vid.mp4 in the cache directory and arms a 20-second timer. The timer updates
     * the elapsed-time label each second and finishes the recording when it runs out.
     */
    public void startRecording() {//record video into the cache file
        if (!started) return;
        camera.start(getCacheDir() + "/vid.mp4");
        recordTimer = new CountDownTimer(20 * 1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed seconds are 20 minus the whole seconds left; with 14500 ms left that is
                // 20 - 14 = 6, shown as "00:6/00:20" since the number is not padded.
                timerView.setText("00:" + (20 - millisUntilFinished / 1000) + "/00:20");
            }

            @Override
            public void onFinish() {
                // Any exception raised while finishing here is swallowed.
                try {
                    resetUi();
                    finishRecording();
                } catch(Exception e) {
                }
            }
        }.start();
    }

    /**
     * Stops and releases the camera and removes the preview. After a one-second promptTimer delay
     * it plays vid.mp4 in the VideoView and shows okeyButton so the take can be sent. The stop
     * tap, the 20-second timer, cancel and onPause all call it.
     */
    public void finishRecording() {//clean up
        try {
            // Resetting first also sets the control tag back to "start", so a later onPause does
            // not finish the same take again.
            resetUi();

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            // The dialog is created on every call but shown only while started is true; onStop
            // clears that flag.
            if(started) {
                progressDialog.show();
            }

            // If camera is already null, for instance on a second call after an earlier one
            // released it, the exception skips the remaining steps and the outer catch only closes
            // the dialog.
            camera.stop();
            camera.release();
            camera = null;

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.wrap_view);
            frameLayout.removeView(cameraView);
            cameraView = null;
            ovalView.setVisibility(View.GONE);

            wrapView.setVisibility(View.GONE);

            if (recordTimer != null) recordTimer.cancel();

            // With a 1000 ms span and a 1000 ms step, onFinish runs about one second after
            // camera.stop() above, and playback of the file starts only then.
            promptTimer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try {
                        // The VideoView is looked up again and attached to the shared
                        // mediaController before the cache file is loaded.
                        videoView = (VideoView) findViewById(net.obrevan.ekyc.R.id.video_view);
                        videoView.setVisibility(View.VISIBLE);
                        mediaController.setAnchorView(videoView);
                        videoView.setVideoPath(getCacheDir() + "/vid.mp4");
                        videoView.setMediaController(mediaController);
                        videoView.bringToFront();
                        videoView.start();

                        videoReady=true;

                        okeyButton.setVisibility(View.VISIBLE);
                        captureControlView.setImageResource(R.drawable.record);
                        if(progressDialog!=null&&progressDialog.isShowing()) progressDialog.dismiss();

                    } catch (Exception e) {
                        String msg=e.getMessage();
                        if(progressDialog!=null&&progressDialog.isShowing()) progressDialog.dismiss();
                    }
                }
            }.start();

        } catch(Exception e)  {
            if(progressDialog!=null&&progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    /**
     * Button handler that ends any capture and closes the activity; exceptions thrown inside
     * finishRecording are caught there, so finish() still runs.
     */
    public void cancel(View v) {finishRecording(); finish();}

    /**
     * Capture control handler: a "start" tag begins a new take, and any other tag ends the take in
     * progress through finishRecording.
     */
    public void cap(View v) {
        if (v.getTag().equals("start")) {
            resetUi();
            if (camera == null) initCamera();
            captureControlView.setVisibility(View.INVISIBLE);
            okeyButton.setVisibility(View.GONE);
            // The tag flips to "stop" before the phrase request, so the failure paths below call
            // resetUi to flip it back and show the control again.
            v.setTag("stop");

            // The id parameter carries the current time in milliseconds, giving each request a
            // distinct URL.
            App.getApiClient().create(App.ApiService.class)
                    .getRandomText(firstStarterActivity.serverAddress+"/api/media/GetRandomText?type=1&count=1&id=" + new Date().getTime())
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            resetUi();
                            captureControlView.setVisibility(View.VISIBLE);
                            showError("خطا شبکه در دریافت اطلاعات درخواست");
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try{
                                String json = response.body().string();
                                Gson gson = new Gson();
                                Result myResultModel = gson.fromJson(json,  Result.class);
                                // The first element of the list becomes the phrase. If the list is
                                // null or empty, the inner catch keeps the previous phrase and the
                                // countdown and recording still go ahead.
                                randomTexts= (ArrayList<String>) myResultModel.getResult();
                                counterView.setText("");
                                recordingIcon.setVisibility(View.VISIBLE);
                                try{
                                    randomText=randomTexts.get(0).toString();
                                    phraseView.setText(randomText);
                                }  catch (Exception e)
                                {
                                    e.printStackTrace();}
                                counterView.setVisibility(View.VISIBLE);

                                // count starts at 3 and drops by one on each tick, so the label
                                // reads 3, 2, 1 over the 3000 ms, with a step just under one
                                // second. When the timer ends, the control switches to the stop
                                // image, becomes visible again, and recording begins.
                                promptTimer = new CountDownTimer(3000, 990) {
                                    int count = 3;

                                    public void onTick(long millisUntilFinished) {
                                        counterView.setText(" " + String.valueOf(count--) + " ");
                                    }

                                    public void onFinish() {
                                        counterView.setVisibility(View.INVISIBLE);
                                        captureControlView.setImageResource(R.drawable.stop);
                                        captureControlView.setVisibility(View.VISIBLE);
                                        startRecording();
                                    }
                                }.start();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                resetUi();
                                captureControlView.setVisibility(View.VISIBLE);
                                showError("خطا در دریافت اطلاعات درخواست");
                            }

                        }
                    });

        } else finishRecording();
    }

    /**
     * Switches between front and back camera by discarding the current preview and controller and
     * building new ones with the other facing.
     */
    public void changecamera(View v) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.wrap_view);
        frameLayout.removeView(cameraView);
        cameraView = null;
        if (camera != null) camera.release();
        // BACK's value becomes FRONT's, and every other value becomes BACK's.
        if (cameraFacing == CameraFacing.BACK.getValue()) cameraFacing =CameraFacing.FRONT.getValue();
        else cameraFacing = CameraFacing.BACK.getValue();
        cameraView = new GLSurfaceView(getApplicationContext());
        wrapView.addView(cameraView);
        camera=new CameraBuilder(this,cameraView).facing(cameraFacing != CameraFacing.BACK.getValue() ?CameraFacing.FRONT : CameraFacing.BACK).previewSize(600, 800).skipFilter(true).outputSize(600, 800).build() ;
    }

    /**
     * Uploads vid.mp4 from the cache directory as the multipart field "ProbVideo", together with
     * the token and the phrase. On response code 0 it continues with verifyToken, and the progress
     * dialog stays up until the chain ends in a launch or an error dialog.
     */
    public void okey(View v) {
        File file=new File(getCacheDir(),"vid.mp4");

        // onStop sets progressDialog to null, so it is recreated here when needed.
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        App.ApiService apiService = App.getApiClient().create(App.ApiService.class);
        RequestBody fileReqBody = RequestBody.create(MediaType.parse("media/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("ProbVideo", "ProbVideo", fileReqBody);
        // Both thresholds are sent as -1, and randomText carries the phrase the user was shown.
        Call<ResponseBody> call = apiService.sendProbVideo(firstStarterActivity.serverAddress+"/api/Inquiry/SendProbVideoByToken?tokenValue="+ firstStarterActivity.token+"&randomText="+randomText+"&FaceThreshold=-1&VoiceThreshold=-1", part);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                String errorMessage = "video/okey//call.toString = " + call.toString() + "\n\n";
                errorMessage += "Throwable = " + t.getMessage() + "\n\n";
                errorMessage += "Throwable.getStackTrace = " + t.getStackTrace().toString() + "\n\n";
                errorMessage += "Throwable.getLocalizedMessage = " + t.getLocalizedMessage() + "\n\n";

                showError("فیلم ارسالی نامعتبر است.");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String json = response.body().string();
                        Gson gson = new Gson();
                        Result myResultModel = gson.fromJson(json,  Result.class);
                        if(myResultModel.getRespnseCode()==0)//if code zero for success
                        {
                            try{
                                // verifyToken only enqueues a request, so this catch sees only
                                // errors raised while building it; later failures are handled in
                                // its own callbacks.
                                verifyToken();
                            }
                            catch (Exception ex)
                            {
                                if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                                showError(ex.getMessage());
                            }
                        }
                        else
                        {
                            if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                            showError(myResultModel.getRespnseMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(progressDialog!=null&&progressDialog.isShowing())progressDialog.dismiss();
                        String errorMessage = "video/okey/" + "call.toString = " + call.toString() + "\n\n";
                        errorMessage += "Throwable = " + e.getMessage() + "\n\n";
                        errorMessage += "Throwable.getStackTrace = " + e.getStackTrace().toString() + "\n\n";
                        errorMessage += "Throwable.getLocalizedMessage = " + e.getLocalizedMessage() + "\n\n";

                        showError("خطا در دریافت اطلاعات درخواست");
                    }

            }
        });

    }


    /**
     * Sets up a full-screen layout without the action bar, requests microphone access if missing,
     * binds the views and builds the first camera; onResume builds it again right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar ab =getSupportActionBar();
        if (null != ab) {
            ab.hide();
        }

        setContentView(net.obrevan.ekyc.R.layout.activity_video_capture);

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestAudioPermission();
            }

            progressDialog = new ProgressDialog(this);

            counterView = (TextView) findViewById(R.id.counter);
            recordingIcon = (ImageView) findViewById(R.id.recording);

            phraseView = (TextView) findViewById(R.id.forSay);
            timerView = (TextView) findViewById(R.id.timer);
            captureControlView = (ImageView) findViewById(R.id.captureControl);

            ovalView = (ImageView) findViewById(R.id.oval);

            okeyButton = (Button) findViewById(R.id.okey);

            wrapView = (FrameLayout) findViewById(R.id.wrap_view);
            videoView = (VideoView) findViewById(net.obrevan.ekyc.R.id.video_view);


            prefs = getSharedPreferences("shared", MODE_PRIVATE);

            mediaController = new MediaController(this);

            resetUi();

            initCamera();
        }


    @Override
    protected void onPause() {
        super.onPause();
        // A pause during a take ("stop" tag) ends it through finishRecording, which releases the
        // camera; otherwise the camera is released directly so that onResume can rebuild it.
        if ("stop".equals(captureControlView.getTag())) finishRecording();
        else if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            // A denied request is made again only when the system reports that a rationale should
            // be shown; otherwise nothing more happens.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                requestAudioPermission();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is rebuilt on every resume because onPause released it.
        initCamera();
        resetUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    /**
     * Clears started, cancels both timers and drops the progress dialog; okey recreates the dialog
     * when it is needed.
     */
    @Override
    protected void onStop() {
        started = false;
        if (recordTimer != null) recordTimer.cancel();
        if (promptTimer != null) promptTimer.cancel();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog=null;
        }
        super.onStop();
    }
}
