package net.quaritor.mobicontrol.apn;

/**
 * Checked exception raised when the APN manager cannot create an APN.
 */
public class ApnSettingsException extends Exception {

    /**
     * @param message Message associated with the exception.
     */
    public ApnSettingsException( final String message ) {
        super( message );
    }
}
