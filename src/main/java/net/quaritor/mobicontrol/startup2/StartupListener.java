package net.quaritor.mobicontrol.startup2;

/**
 * Listener interface for components that
 * respond to the {@linkplain StartupController} completing
 * asynchronous startup chores.
 */
public interface StartupListener {

    /**
     * The {@linkplain StartupController} is ready to make service
     * calls and panels can be displayed.
     */
    void onReady();
}
