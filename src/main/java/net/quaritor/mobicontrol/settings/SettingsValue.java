/*
 * Wraps one optional settings string and converts it to and from typed values: integers, longs and
 * dates (as epoch milliseconds) are kept as decimal text, booleans as "1" or "0", and objects as
 * Gson JSON. getString is absent when the string is null, and the other typed readers hand the
 * string to OptionalParsers.
 */
package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import java.util.Date;

import net.quaritor.mobicontrol.util.OptionalParsers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SettingsValue {
    /**
     * Shared instance returned by empty() and by SettingsSection.getValue for a missing key; equal
     * to any other value holding null.
     */
    private static final SettingsValue EMPTY = new SettingsValue(null);

    private final String value;

    SettingsValue(@Nullable final String value) {
        this.value = value;
    }

    public static SettingsValue empty() {
        return EMPTY;
    }

    public static SettingsValue fromString(@Nullable final String value) {
        return new SettingsValue(value);
    }

    public static SettingsValue fromBoolean(final boolean value) {
        // Stored as "1" or "0" so getBoolean can read it back through getInteger.
        return fromInt(value ? 1 : 0);
    }

    public static SettingsValue fromLong(final long value) {
        return new SettingsValue(String.valueOf(value));
    }

    public static SettingsValue fromInt(int value) {
        return new SettingsValue(String.valueOf(value));
    }

    public static SettingsValue fromDate(final Date value) {
        // Keeps epoch milliseconds, e.g. the epoch itself becomes "0".
        return new SettingsValue(String.valueOf(value.getTime()));
    }

    public static <T> SettingsValue fromObject(final T value) {
        Gson gson = new Gson();
        return new SettingsValue(gson.toJson(value));
    }

    @NotNull
    public Optional<String> getString() {
        return Optional.fromNullable(value);
    }

    @NotNull
    public Optional<Integer> getInteger() {
        return OptionalParsers.parseInteger(value);
    }

    @NotNull
    public Optional<Boolean> getBoolean() {
        final Optional<Integer> intValue = getInteger();
        // Any non-zero integer counts as true, so "2" or "-1" read as true and "0" as false;
        // without an integer the result is absent.
        return intValue.isPresent() ?
                Optional.of(intValue.get() != 0)
                : Optional.<Boolean>absent();
    }

    @NotNull
    public Optional<Long> getLong() {
        return OptionalParsers.parseLong(value);
    }

    @NotNull
    public Optional<Float> getFloat() {
        return OptionalParsers.parseFloat(value);
    }

    @NotNull
    public Optional<Date> getDate() {
        return OptionalParsers.parseDate(value);
    }

    @NotNull
    public <T> Optional<T> getAs(final Class<T> clazz) {
        return OptionalParsers.fromJson2(clazz, value);
    }

    /** Same as {@link #getString()}. */
    public Optional<String> asString() {
        return getString();
    }

    /** Same as {@link #getString()}. */
    public Optional<String> getOptional() {
        return getString();
    }

    /** Same as {@link #getBoolean()}. */
    public Optional<Boolean> asBoolean() {
        return getBoolean();
    }

    /** Same as {@link #getInteger()}. */
    public Optional<Integer> asInteger() {
        return getInteger();
    }

    /** Same as {@link #getInteger()}. */
    public Optional<Integer> asInt() {
        return getInteger();
    }

    /**
     * DatabaseSettingsStorage.putValue checks this and stores nothing when it is true.
     */
    public boolean isNull() {
        return value == null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("StorageValue");
        sb.append("{value='").append(value).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SettingsValue that = (SettingsValue) o;

        // Two values are equal when both hold null or both hold equal strings, in line with
        // hashCode's use of 0 for null.
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
