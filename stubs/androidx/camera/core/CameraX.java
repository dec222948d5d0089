// Stand-in for CameraX's old alpha entry point (androidx.camera.core.CameraX): a camera device that binds
// and unbinds use cases and delivers no frames.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CameraX {

    public enum LensFacing {
        FRONT, BACK
    }

    private static final List<UseCase> bound = new ArrayList<>();

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
    }

    public static void unbindAll() {
        bound.clear();
    }
}
