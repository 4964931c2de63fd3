package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when a device feature can not be read or changed.
 */
public class FeatureException extends MobiControlException {
    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 5116483062795406512L;

    public FeatureException(String message) {
        super(message);
    }

    public FeatureException(Throwable cause) {
        super(cause);
    }

    public FeatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
