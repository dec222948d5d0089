// Stand-in for CameraX's (alpha) ImageCaptureConfig: the asked capture mode, rotation and lens.
package androidx.camera.core;

public class ImageCaptureConfig {
    private ImageCaptureConfig() {
    }

    public static class Builder {
        public Builder setCaptureMode(ImageCapture.CaptureMode captureMode) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig();
        }
    }
}
