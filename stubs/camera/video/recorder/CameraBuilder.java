// Stand-in for the camera recorder library's builder (the library is not served). It takes the
// settings in both forms the callers use and builds the recorder stand-in.
package camera.video.recorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraBuilder {
    private final Activity activity;
    private final GLSurfaceView view;
    private CameraFacing facing = CameraFacing.BACK;

    public CameraBuilder(Activity activity, GLSurfaceView view) {
        this.activity = activity;
        this.view = view;
    }

    public CameraBuilder setFacing(CameraFacing facing) {
        this.facing = facing;
        return this;
    }

    public CameraBuilder facing(CameraFacing facing) {
        return setFacing(facing);
    }

    public CameraBuilder setPreviewSize(int width, int height) {
        return this;
    }

    public CameraBuilder previewSize(int width, int height) {
        return this;
    }

    public CameraBuilder setPictureSize(int width, int height) {
        return this;
    }

    public CameraBuilder outputSize(int width, int height) {
        return this;
    }

    public CameraBuilder setAutoFocus(boolean on) {
        return this;
    }

    public CameraBuilder setAutoExposure(boolean on) {
        return this;
    }

    public CameraBuilder skipFilter(boolean skip) {
        return this;
    }

    public CameraController build() {
        return new CameraController(facing);
    }
}
