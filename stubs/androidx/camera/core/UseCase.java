// Stand-in for CameraX's (alpha) UseCase: what CameraX binds.
package androidx.camera.core;

public abstract class UseCase {
}
