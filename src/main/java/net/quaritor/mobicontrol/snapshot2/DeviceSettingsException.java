package net.quaritor.mobicontrol.snapshot2;

/**
 * Thrown when the device snapshot cannot be collected.
 */
public class DeviceSettingsException extends Exception {
    /**
     * Thrown by collect when a runtime failure aborts collection. getSnapshot logs it and holds an
     * empty snapshot instead.
     */
    public DeviceSettingsException(final String message) {
        super(message);
    }

    public DeviceSettingsException(final Throwable cause) {
        super(cause);
    }

    public DeviceSettingsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
