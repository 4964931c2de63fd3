package net.quaritor.mobicontrol.remotecontrol;

/**
 * Screen and input side of a remote control session, driven by the command engine.
 */
public interface EngineLifecycle {
    void stop();

    void pause();

    void resume();

    void setRotation(int rotation);
}
