package net.quaritor.mobicontrol.lockdown;

/**
 * Lockdown callback.
 *
 */
public interface LockdownCallback {

    /**
     * Lockdown completed.
     */
    void onComplete();
}
