package net.quaritor.mobicontrol.util;

/**
 * Checks for what the user types on the enrollment screen. A leading "!" (the negation prefix)
 * marks the entry for debug mode.
 */
public final class StringValidator {

    public static final String NEGATION_PREFIX = "!";

    private StringValidator() {
    }

    public static boolean hasNegationPrefix(final String value) {
        return value != null && value.startsWith(NEGATION_PREFIX);
    }

    /**
     * @return the value without its negation prefix (and the blanks after it), or the value itself
     */
    public static String stripNegation(final String value) {
        if (!hasNegationPrefix(value)) {
            return value;
        }
        // Blanks are trimmed after the prefix is removed: "! abc" gives abc. Trailing blanks go
        // too.
        return value.substring(NEGATION_PREFIX.length()).trim();
    }

    /**
     * A name (such as an enrollment ID) is letters and digits only.
     */
    public static boolean isValidName(final String value) {
        // Checked first so that a null value never reaches the loop.
        if (isBlankOrEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits. A blank, dot or
            // dash fails.
            if (!Character.isLetterOrDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An entry that is not a host name must be a valid name.
     */
    public static boolean isValidEntry(final String value) {
        // Entries containing dots can pass only through the domain check, since isValidName
        // rejects dots.
        return IpAddressUtils.isValidDomain(value) || isValidName(value);
    }

    public static boolean isBlankOrEmpty(final String value) {
        // A value made only of blanks counts as blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isBlankInput(final String value) {
        return isBlankOrEmpty(value);
    }
}
