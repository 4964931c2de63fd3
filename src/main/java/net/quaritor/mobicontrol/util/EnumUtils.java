package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constant with the given name, or absent when the name is null or names no constant.
     */
    public static <E extends Enum<E>> Optional<E> parseEnum(final Class<E> enumClass, final String name) {
        // A null name would make valueOf throw.
        if (name == null) {
            return Optional.absent();
        }
        try {
            // The name must match the constant exactly, case included.
            return Optional.of(Enum.valueOf(enumClass, name));
        } catch (IllegalArgumentException e) {
            return Optional.absent();
        }
    }
}
