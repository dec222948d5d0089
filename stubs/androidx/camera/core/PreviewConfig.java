// Stand-in for CameraX's (alpha) PreviewConfig: the asked preview shape and lens.
package androidx.camera.core;

import android.util.Rational;
import android.util.Size;

public class PreviewConfig {
    private PreviewConfig() {
    }

    /**
     * Setters ignore their arguments; CameraX's builder keeps them in the config.
     */
    public static class Builder {
        public Builder setTargetAspectRatio(Rational aspectRatio) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
