package net.quaritor.mobicontrol.sdcard;

/**
 * Callback that SdCardMount invokes only when a mount's polled state changes.
 */
public interface SdCardStateListener {

    void onSdCardStateChanged(SdCardMount sdCardMount, MountState previousState, MountState currentState);

}
