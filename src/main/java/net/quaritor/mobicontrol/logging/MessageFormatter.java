/*
 * Holds a format string and its arguments, and formats them in the English locale only when
 * toString is called.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

class MessageFormatter {
    private final String format;
    private final Object[] args;

    MessageFormatter(@NotNull String format, @NotNull Object... args) {

        this.format = format;
        this.args = args;
    }

    @Override
    public String toString() {
        String message;
        try {
            message = String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException ex) {
            // A bad format or an argument mismatch is caught, and the raw format and argument list
            // are returned instead of an exception being thrown.
            message = String.format(Locale.ENGLISH, "[ILLEGAL FORMAT] - format: '%s', args: '%s'", format, Arrays.toString(args));
        }

        return message;
    }
}
