/*
 * Decides whether a WEP password is a raw hex key and, if it is not, wraps it in quotes, so
 * callers can store either form as a WEP key.
 */
package net.quaritor.mobicontrol.wifi;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.StringUtils;

public final class WepKeyUtils {

    public static final int WEP40_HEX_LENGTH = 10;
    public static final int WEP104_HEX_LENGTH = 26;
    public static final int WEP232_HEX_LENGTH = 58;

    private static final Pattern HEX_KEY_PATTERN = Pattern.compile("[1234567890abcdefABCDEF]*");

    private WepKeyUtils() {
    }

    public static String normalizeWepKey(final String password) {
        return isWepKey(password) ? password : StringUtils.quote(password);
    }

    public static boolean isWepKey(final String password) {
        boolean result = false;

        if (password != null) {
            final int length = password.length();

            // The pattern alone also accepts an empty string, so the length test is what limits a
            // match to exactly 10, 26 or 58 hex digits. Example: "0123456789" is kept as is, while
            // "secret" goes to StringUtils.quote.
            result = (length == WEP40_HEX_LENGTH || length == WEP104_HEX_LENGTH || length == WEP232_HEX_LENGTH) && matchesHexPattern(password);
        }

        return result;
    }

    private static boolean matchesHexPattern(final String password) {
        return HEX_KEY_PATTERN.matcher(password).matches();
    }
}
