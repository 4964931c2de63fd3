package net.quaritor.mobicontrol.remotecontrol;

/**
 * Engine lifecycle over the native screen engine: keeps whether streaming runs and the rotation the
 * remote side asked for.
 */
public class ScreenEngineLifecycle implements EngineLifecycle {
    private boolean streaming;
    private boolean stopped;
    private int rotation;

    @Override
    public synchronized void stop() {
        stopped = true;
        pause();
    }

    @Override
    public synchronized void pause() {
        streaming = false;
        NativeScreenEngine.getInstance().pause();
    }

    @Override
    public synchronized void resume() {
        if (!stopped) {
            streaming = true;
            NativeScreenEngine.getInstance().resume();
        }
    }

    @Override
    public synchronized void setRotation(final int rotation) {
        this.rotation = rotation;
    }

    public synchronized boolean isStreaming() {
        return streaming;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public synchronized int getRotation() {
        return rotation;
    }
}
