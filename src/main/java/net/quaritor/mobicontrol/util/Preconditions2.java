package net.quaritor.mobicontrol.util;

import android.text.TextUtils;

/**
 * Argument and state checks. Checks and Assert are other names of this class.
 */
public class Preconditions2 {

    /**
     * Protected so that the alias classes can extend this class.
     */
    protected Preconditions2() {
    }

    public static void checkNotNull(final Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(final Object reference, final String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static void check(final boolean expression, final String message) {
        // Failure throws IllegalArgumentException, not IllegalStateException.
        checkArgument(expression, message);
    }

    public static void checkNotEmpty(final String value, final String message) {
        // Null and "" both fail, while text made only of blanks passes.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNullOrEmpty(final String value, final String message) {
        checkNotEmpty(value, message);
    }

    public static void assertArgument(final Object reference, final String message) {
        // Null throws IllegalArgumentException here, unlike checkNotNull, which throws
        // NullPointerException.
        if (reference == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(final Object reference) {
        // The notNull, notEmpty and isTrue methods are aliases of the checks above.
        checkNotNull(reference);
    }

    public static void notNull(final Object reference, final String message) {
        checkNotNull(reference, message);
    }

    public static void notEmpty(final String value, final String message) {
        checkNotEmpty(value, message);
    }

    public static void isTrue(final boolean expression, final String message) {
        checkArgument(expression, message);
    }
}
