package net.quaritor.mobicontrol.annotation;

/**
 * Groups any number of settings.
 */
public @interface Settings2 {
    
    /**
     * The settings to be used.
     */
    Setting[] values();
    
}
