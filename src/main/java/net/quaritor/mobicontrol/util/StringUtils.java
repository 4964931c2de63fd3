package net.quaritor.mobicontrol.util;

import android.util.Base64;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers. StringHelper is another name of this class.
 */
public class StringUtils {

    private static final char QUOTE = '"';
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Protected so that StringHelper can extend this class.
     */
    protected StringUtils() {
    }

    public static String nullToEmpty(final String value) {
        return value == null ? "" : value;
    }

    public static String emptyIfNull(final String value) {
        return nullToEmpty(value);
    }

    public static String nullIfEmpty(final String value) {
        return isEmpty(value) ? null : value;
    }

    public static boolean isEmpty(final String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(final String value) {
        return isEmpty(value);
    }

    public static boolean isNotEmpty(final String value) {
        return !isEmpty(value);
    }

    public static String trim(final String value) {
        // Null stays null here, while normalize turns it into "".
        return value == null ? null : value.trim();
    }

    /**
     * Trimmed text; null becomes the empty string.
     */
    public static String normalize(final String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Trimmed text (null becomes empty), without its surrounding double quotes when unquote is set.
     */
    public static String normalize(final String value, final boolean unquote) {
        // Trimming happens before unquoting, so ' "a" ' becomes a. Blanks inside the quotes stay.
        return unquote ? unquote(normalize(value)) : normalize(value);
    }

    /**
     * A script argument trimmed and without its surrounding double quotes.
     */
    public static String normalizeArgument(final String value) {
        return unquote(normalize(value));
    }

    public static String quote(final String value) {
        return QUOTE + value + QUOTE;
    }

    /**
     * The text without one pair of surrounding double quotes, if it has them.
     */
    public static String unquote(final String value) {
        // A length of at least 2 leaves a lone '"' unchanged. Only the outer pair is removed:
        // ""a"" becomes "a".
        if (value != null && value.length() >= 2 && value.charAt(0) == QUOTE && value.charAt(value.length() - 1) == QUOTE) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public static String removeQuotes(final String value) {
        return unquote(value);
    }

    /**
     * The form an SSID has in WifiConfiguration: in double quotes.
     */
    public static String formatSsid(final String ssid) {
        // Unquoting first keeps an already quoted SSID from being quoted twice: MyNet and "MyNet"
        // both give "MyNet".
        return quote(unquote(ssid));
    }

    /**
     * The form an enterprise field of WifiConfiguration takes: empty stays empty, anything else is
     * quoted.
     */
    public static String formatEnterpriseValue(final String value) {
        return isEmpty(value) ? "" : quote(value);
    }

    public static String toHexString(final byte[] data) {
        final StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Shifting and masking also work for negative bytes: (byte) 0xAB >> 4 is -6, and &
            // 0x0F gives A. Output is upper case with no separators.
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String toHex(final byte[] data) {
        return toHexString(data);
    }

    public static String bytesToString(final byte[] data) {
        return toHexString(data);
    }

    /**
     * Hex digit pairs separated by colons, e.g. 0A:1B:2C.
     */
    public static String formatFingerprint(final byte[] data) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    public static String encode(final byte[] data) {
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(final String value) {
        // getBytes() uses the platform default charset.
        return encode(value.getBytes());
    }

    public static String encodeBytes(final byte[] data) {
        return encode(data);
    }

    /**
     * The decoded bytes, or absent when the text is not Base64.
     */
    public static Optional<byte[]> decode(final String value) {
        if (value == null) {
            return Optional.absent();
        }
        try {
            // Blank text decodes to an empty array and returns that array, not absent.
            final byte[] data = Base64.decode(value, Base64.DEFAULT);
            // The decoder skips characters outside the alphabet, so text without any gives nothing.
            if (data.length == 0 && value.trim().length() > 0) {
                return Optional.absent();
            }
            return Optional.of(data);
        } catch (IllegalArgumentException e) {
            return Optional.absent();
        }
    }

    public static Optional<byte[]> decodeBytes(final String value) {
        return decode(value);
    }

    /**
     * Splits at each occurrence of the separator (taken literally); trailing empty parts are
     * dropped and empty text gives no parts.
     */
    public static String[] split(final String value, final String separator) {
        if (isEmpty(value)) {
            return new String[0];
        }
        // Pattern.quote makes regex characters such as "." or "|" literal. String.split keeps
        // leading empty parts but drops trailing ones: ",a,,b,," gives "", a, "", b.
        return value.split(Pattern.quote(separator));
    }

    public static List<String> splitToList(final String value, final String separator) {
        // Copied because Arrays.asList returns a fixed-size list.
        return new ArrayList<String>(Arrays.asList(split(value, separator)));
    }

    public static String join(final Iterable<?> items, final String separator) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<?> iterator = items.iterator();
        while (iterator.hasNext()) {
            // A null item is appended as "null". The separator goes only between items, so no
            // items give "".
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String escapeXml(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // Each character is handled once, so the & of an inserted entity is never escaped
            // again.
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
