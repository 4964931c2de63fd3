/*
 * Holder of shared string constants; its private constructor prevents instantiation.
 */
package net.quaritor.mobicontrol;

public final class MobiControlCommonConstants {
    public static final String PROGID_SEPARATOR = "@@";
    
    
    public static final String INTENT_CATEGORY = "net.quaritor.mobicontrol";

    private MobiControlCommonConstants() {
    }


}
