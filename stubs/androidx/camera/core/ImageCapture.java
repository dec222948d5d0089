// Stand-in for CameraX's (alpha) ImageCapture: bound with the preview; nothing is captured.
package androidx.camera.core;

public class ImageCapture extends UseCase {

    public enum CaptureMode {
        MIN_LATENCY
    }

    public ImageCapture(ImageCaptureConfig config) {
    }
}
