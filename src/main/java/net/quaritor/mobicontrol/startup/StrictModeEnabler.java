package net.quaritor.mobicontrol.startup;

/**
 * Enable strict mode.
 */
interface StrictModeEnabler {
    /**
     * Enables strict mode for the current platform.
     */
    void enable();
}
