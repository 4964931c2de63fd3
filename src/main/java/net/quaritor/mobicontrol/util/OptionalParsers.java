/*
 * Wraps the standard number, date and JSON parsers so that null or malformed input gives an absent
 * Guava Optional instead of an exception. Each numeric method makes one parse attempt and maps
 * NumberFormatException to absent. parseDate shares one SimpleDateFormat, and fromJson2 creates a
 * new Gson on each call.
 */
package net.quaritor.mobicontrol.util;

import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalParsers {
    private static final int DECIMAL_RADIX = 10;
    /**
     * SimpleDateFormat keeps state during a parse and is not thread-safe, so parseDate is
     * synchronized on the class; it uses the default time zone and locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private OptionalParsers() {
    }

    public static Optional<Integer> parseInteger(@Nullable final String str) {
        return parseIntegerRadix(str, DECIMAL_RADIX);
    }

    public static Optional<Integer> parseIntegerRadix(@Nullable final String str, final int radix) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            // A leading sign is accepted, so "-7f" in radix 16 gives -127, but a "0x" prefix is
            // rejected.
            return Optional.of(Integer.parseInt(str, radix));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Long> parseLong(@Nullable final String str) {
        return parseLongRadix(str, DECIMAL_RADIX);
    }

    public static Optional<Long> parseLongRadix(@Nullable final String str, final int radix) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Long.parseLong(str, radix));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Float> parseFloat(@Nullable final String str) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            // Surrounding whitespace is trimmed, and forms such as "NaN", "1e3" and "2f" are
            // accepted.
            return Optional.of(Float.parseFloat(str));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Double> parseDouble(@Nullable final String str) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            return Optional.of(Double.parseDouble(str));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    public synchronized static Optional<Date> parseDate(@Nullable final String str) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            // parse(String) needs only a leading match, so text after the seconds is ignored; the
            // format is lenient by default, so month 13 rolls into the next year.
            return Optional.of(DATE_FORMAT.parse(str));
        } catch (ParseException e) {
            return Optional.absent();
        }
    }

    public static Optional<BigInteger> parseBigInteger(@Nullable final String str) {
        if (str == null) {
            return Optional.absent();
        }
        try {
            // Digits of any length with an optional sign are accepted, but whitespace is not.
            return Optional.of(new BigInteger(str));
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    /**
     * Build object from json string.
     *
     * @param javaType class of the object
     * @param json     - Gson formated json string
     * @param <T>      type of object
     * @return object, or absent if the string is empty or cannot be parsed
     */
    public static <T> Optional<T> fromJson2(@NotNull final Class<T> javaType, @Nullable final String json) {
        // Catching RuntimeException covers Gson syntax errors; for the json text "null" Gson
        // returns null, and the NullPointerException from Optional.of is caught and also becomes
        // absent.
        try {
            return TextUtils.isEmpty(json)
                    ? Optional.<T>absent()
                    : Optional.of(new Gson().fromJson(json, javaType));
        } catch (RuntimeException ex) {
            return Optional.absent();
        }
    }
}
