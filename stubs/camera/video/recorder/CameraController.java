// Stand-in for the camera recorder library's recorder (a device driver; the library is not served):
// recording writes the file the caller names, holding only an MP4 file-type box (no frames). The
// frames the callers read back from that file come from the host (Robolectric's
// MediaMetadataRetriever shadow).
package camera.video.recorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CameraController {
    private final CameraFacing facing;
    private boolean released;

    CameraController(CameraFacing facing) {
        this.facing = facing;
    }

    public void start(String path) {
        if (released)
            throw new IllegalStateException("camera released");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 20});
            out.write("ftypisom\0\0\2\0isom".getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startRecording(String path) {
        start(path);
    }

    public void stop() {
    }

    public void stopPreview() {
    }

    public void release() {
        released = true;
    }
}
