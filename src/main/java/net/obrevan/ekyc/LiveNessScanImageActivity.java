/*
 * Records a clip of about 0.8 seconds from a 300x400 camera preview, reads a frame from its first
 * quarter, shows it in the oval view and returns its bytes to the caller as "SCAN_RESULT" with
 * RESULT_OK. The camera defaults to the back lens unless the "lenz" extra says otherwise, and
 * RECORD_AUDIO is requested at creation if it is not yet granted. onResume opens the preview and
 * onPause tears it down, while startCapturing, stopAndExtractFrame and okey run in that order for
 * one capture.
 */
package net.obrevan.ekyc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.video.recorder.CameraBuilder;
import camera.video.recorder.CameraController;
import camera.video.recorder.CameraFacing;

public class LiveNessScanImageActivity extends AppCompatActivity {
    GLSurfaceView cameraView;
    ImageView captureControl;
    ImageView ovalView;
    ImageView changeCameraView;
    FrameLayout wrapView;
    Button okeyButton;
    VideoView videoView;
    CameraController camera;
    Bitmap capturedBitmap;
    /**
     * onCreate reads "lenz" with this same default, and changecamera flips the value.
     */
    int cameraFacing = CameraFacing.BACK.getValue();
    private final int permissionRequestCode = 123;
    private boolean cameraStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_live_ness_scan_image);
        cameraFacing = getIntent().getIntExtra("lenz", CameraFacing.BACK.getValue());

        // The literal string names the same permission as Manifest.permission.RECORD_AUDIO, which
        // requestAudioPermission asks for.
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission();
        }
        // Initialize the views
        captureControl = (ImageView) findViewById(R.id.captureControl);
        ovalView = (ImageView) findViewById(R.id.oval);
        wrapView = (FrameLayout) findViewById(R.id.wrap_view);
        okeyButton = (Button) findViewById(R.id.okey);
        videoView = (VideoView) findViewById(R.id.video_view);
        changeCameraView = (ImageView) findViewById(R.id.changeCameraButton);
    }

    private void requestAudioPermission() {

        // Before API 23 permissions are granted at install time, so no runtime request is made
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the request code sent by requestAudioPermission is handled.
            case permissionRequestCode: {

                // Ask again until recording audio is allowed, unless the user chose not to be asked again
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

                    requestAudioPermission();
                }

            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        startCameraPreview();
    }

    @Override
    protected void onPause() {
        // Resetting cameraStarted makes startCapturing reopen the preview if it runs before the
        // next resume.
        releaseCamera();
        if (cameraView != null) {
            wrapView.removeView(cameraView);
            cameraView = null;
        }
        cameraStarted = false;
        super.onPause();
    }

    public void startCapturing(View view) {
        // Hides the tapped capture control so a second recording cannot start; the view argument
        // must be non-null.
        view.setVisibility(View.GONE);

        if (!cameraStarted) startCameraPreview();
        camera.startRecording(getCacheDir() + "/vid.mp4");
        // The interval equals the total time, so onFinish runs once after about 800 ms.
        CountDownTimer countDownTimer = new CountDownTimer(800, 800) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopAndExtractFrame();
            }
        };
        countDownTimer.start();
    }

    /**
     * Adds a new GLSurfaceView to wrap_view and builds a 300x400 preview for the current facing.
     * There is no retry here, so a build exception propagates to the caller.
     */
    public void startCameraPreview() {
        cameraView = new GLSurfaceView(getApplicationContext());
        wrapView = (FrameLayout) findViewById(R.id.wrap_view);
        wrapView.addView(cameraView);
        camera = new CameraBuilder(this, cameraView)
                .setFacing(cameraFacing == CameraFacing.BACK.getValue() ? CameraFacing.BACK : CameraFacing.FRONT)
                .setPreviewSize(300, 400)
                .setAutoFocus(true)
                .setAutoExposure(true)
                .setPictureSize(300, 400)
                .build();
        cameraStarted = true;
    }

    public void stopAndExtractFrame() {
        try {
            camera.stopPreview();
            camera.release();
            camera = null;

            FrameLayout wrap = (FrameLayout) findViewById(R.id.wrap_view);
            wrap.removeView(cameraView);
            cameraView = null;

            // Hides the container that holds the camera view once recording ends.
            wrapView.setVisibility(View.GONE);

            cameraStarted = false;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            // Poll the recorded clip until a frame from its first quarter can be read
            final boolean[] frameFound = {false};

            // Polls every 500 ms over six seconds, giving about twelve read attempts; exceptions
            // from a clip that cannot yet be read are ignored.
            new CountDownTimer(6000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!frameFound[0]) {
                        try {
                            retriever.setDataSource(getCacheDir() + "/vid.mp4");
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // Converts milliseconds to the microseconds getFrameAtTime expects and
                            // takes a quarter; for example, an 800 ms clip gives 800,000 µs and a
                            // frame at 200,000 µs.
                            long timeInmillisec = Long.parseLong(time) * 1000;
                            long duration = timeInmillisec / 4;
                            Bitmap bmp = retriever.getFrameAtTime(duration);
                            if (bmp != null) {
                                frameFound[0] = true;
                                capturedBitmap = bmp;
                                ovalView.setImageBitmap(bmp);
                                ovalView.setVisibility(View.VISIBLE);
                                changeCameraView.setVisibility(View.GONE);
                                // okey finishes the activity right after the frame is placed in
                                // the oval view.
                                okey(null);
                                retriever.release();
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The retriever was already released on success, so it is released here only
                    // when no frame was found.
                    if (!frameFound[0]) {
                        try {
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.toString();
        }


    }

    /**
     * Finishes without setting a result, so the caller sees the default RESULT_CANCELED.
     */
    public void cancel(View view) {
        stopAndExtractFrame();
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
     * Swaps the lens with the same 300x400 settings as startCameraPreview; there is no retry, and
     * cameraStarted is left as it was.
     */
    public void changecamera(View view) {
        releaseCamera();
        ((FrameLayout) findViewById(R.id.wrap_view)).removeView(cameraView);
        cameraView = null;

        if (cameraFacing == CameraFacing.BACK.getValue())
            cameraFacing = CameraFacing.FRONT.getValue();
        else
            cameraFacing = CameraFacing.BACK.getValue();

        cameraView = new GLSurfaceView(getApplicationContext());
        wrapView.addView(cameraView);


        camera = new CameraBuilder(this, cameraView)
                .setFacing(cameraFacing == CameraFacing.BACK.getValue() ? CameraFacing.BACK : CameraFacing.FRONT)
                .setPreviewSize(300, 400)
                .setAutoFocus(true)
                .setAutoExposure(true)
                .setPictureSize(300, 400)
                .build();

    }

    /**
     * Returns the launch extras plus the bytes of capturedBitmap under "SCAN_RESULT" with
     * RESULT_OK; it runs from the frame poll with a null view.
     */
    public void okey(View view) {
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.putExtra("SCAN_RESULT", BitmapUtils.toBytes(capturedBitmap));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
