package net.quaritor.mobicontrol.util;

/**
 * Reads Android system properties (such as ro.serialno).
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    public static String get(final String key) {
        return android.os.SystemProperties.get(key);
    }

    public static String get(final String key, final String defaultValue) {
        // The default is returned when the property has no value.
        return android.os.SystemProperties.get(key, defaultValue);
    }
}
