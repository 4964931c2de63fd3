package net.quaritor.mobicontrol.locale;

/**
 * Thrown when a locale name cannot be turned into a locale or the device refuses the change.
 */
public class LocaleChangeFailedException extends Exception {

    /**
     * Used for names rejected by parsing; no cause is attached.
     */
    public LocaleChangeFailedException(final String message) {
        super(message);
    }

    /**
     * Wraps the remote failure from the activity manager.
     */
    public LocaleChangeFailedException(final Throwable cause) {
        super(cause);
    }
}
