/*
 * Reads device identity and the OS version from the Android Build constants. The version getters
 * split Build.VERSION.RELEASE on dots and turn one part into an int by its leading digits;
 * getMinorVersion and getPatchVersion turn any failure into 0, while getMajorVersion passes
 * exceptions on. getManufacturer uses the brand instead of the manufacturer for one model string.
 */
package net.quaritor.mobicontrol.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {
    private static final String dolphinModel = "Dolphin 70e Black";
    private static final Pattern LEADING_DIGITS_PATTERN = Pattern.compile("^[\\d]*");

    private DeviceInfo() {
    }

    /**
     * The major part is always present; parseVersionPart throws ArrayIndexOutOfBoundsException for a
     * part the release string lacks.
     */
    public static int getMajorVersion() {
        return parseVersionPart(1);
    }

    public static int getMinorVersion() {
        return parseOptionalVersionPart(2);
    }

    public static int getPatchVersion() {
        return parseOptionalVersionPart(3);
    }

    /**
     * Minor and patch are often absent, e.g. "15" or "9.0", so any failure becomes 0.
     */
    private static int parseOptionalVersionPart(int index) {
        int part = 0;

        try {
            part = parseVersionPart(index);
        } catch (Exception ignored) {
        }

        return part;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        String model = getModel();
        // The model must match this exact string, ignoring case, for the brand to be used.
        if (dolphinModel.equalsIgnoreCase(model)) {
            manufacturer = Build.BRAND;
        }
        return manufacturer;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static int parseVersionPart(int index) {
        // Parts are numbered from 1, so with "9.0.1" index 3 reads element 2, "1".
        String part = Build.VERSION.RELEASE.split("\\.")[index - 1];
        int result;

        if (TextUtils.isDigitsOnly(part)) {
            result = Integer.valueOf(part);
        } else {
            // For a part such as "1-beta", the pattern anchored at the start takes "1", giving 1.
            Matcher value = LEADING_DIGITS_PATTERN.matcher(part);

            if (value.find()) {
                String leadingDigits = value.group();

                result = Integer.valueOf(leadingDigits);
            } else {
                result = 0;
            }
        }

        return result;
    }
}
