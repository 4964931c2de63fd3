/*
 * Builds a device identifier from the model name, minus any SAMSUNG- prefix, and three characters
 * of the build fingerprint just before its last colon. extractBuildDate holds the parsing, and
 * getBuildDate and getDeviceIdentifier apply it to Build.FINGERPRINT.
 */
package net.quaritor.mobicontrol.deviceid;

import android.os.Build;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DeviceInfo;

/**
 * Utility to get self device details.
 */
public final class DeviceIdentity {
    private static final int BUILD_DATE_LENGTH = 3;
    private static final String SAMSUNG_PREFIX = "SAMSUNG-";

    private DeviceIdentity() {
    }

    /**
     * Returns device model name.
     *
     * @return Device model name.
     */
    public static String getModelName() {
        final String model = DeviceInfo.getModel();
        // SAMSUNG-SM-G900 gives SM-G900. The match is case-sensitive.
        return model.startsWith(SAMSUNG_PREFIX) ? model.substring(SAMSUNG_PREFIX.length()) : model;
    }

    public static String getDeviceIdentifier(Logger logger) {
        // When no build date is found, this is the model followed by a bare underscore.
        return (getModelName() + "_" + extractBuildDate(logger, Build.FINGERPRINT));

    }

    public static String getBuildDate(Logger logger) {
        return (extractBuildDate(logger, Build.FINGERPRINT));
    }

    /**
     * For abc:xyz-123:user the last colon is at 11, so the result is 123. Without a colon, the
     * last three characters are used. Fewer than three characters before that point logs a warning
     * and returns an empty string.
     */
    public static String extractBuildDate(Logger logger, String fingerprint) {
        int beginIndex = fingerprint.lastIndexOf(':');
        if (beginIndex < 0) {

            beginIndex = fingerprint.length();
        }

        final String result;
        if (beginIndex < BUILD_DATE_LENGTH) {
            logger.warningFormat("Unable to detect OS image build date, fingerprint is '%s'", fingerprint);
            result = "";
        } else {
            result = fingerprint.substring(beginIndex - BUILD_DATE_LENGTH, beginIndex);
        }

        return result;
    }
}
