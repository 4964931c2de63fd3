package net.quaritor.mobicontrol.ui.contentmanagement;

public interface BackKeyOverrideHandler {

    /**
     * Called when the Back key is pressed.
     */
    public boolean handleBackKey();
}
