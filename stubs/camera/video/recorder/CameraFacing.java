// Stand-in for the camera recorder library's lens choice (the library is not served); the values
// are Camera2's CameraCharacteristics.LENS_FACING_*.
package camera.video.recorder;

public enum CameraFacing {
    FRONT(0), BACK(1);

    private final int value;

    CameraFacing(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
