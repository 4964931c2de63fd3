// Stand-in for the native screen capture engine of remote control (a native library not in the sources):
// keeps the scale the remote side asked for and whether capture is paused; the rotation is the host display's.
package net.quaritor.mobicontrol.remotecontrol;

import android.view.Display;

public final class NativeScreenEngine {

    private static final NativeScreenEngine INSTANCE = new NativeScreenEngine();

    private int scale;
    private boolean paused;

    private NativeScreenEngine() {
    }

    public static NativeScreenEngine getInstance() {
        return INSTANCE;
    }

    /** 0 means the engine's default scale. */
    public synchronized void setScale(final int scale) {
        this.scale = scale;
    }

    public synchronized int getScale() {
        return scale;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    /** The display rotation (Surface.ROTATION_0 ... ROTATION_270). */
    public int getRotation() {
        final Display display = ScreenSize.display();
        return display == null ? 0 : display.getRotation();
    }
}
