package net.quaritor.mobicontrol.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at a separator, except where the separator stands inside double quotes or
 * backticks.
 */
public class DelimitedSplitter {
    private final String text;
    private final String separator;

    public DelimitedSplitter(final String text, final String separator) {
        this.text = text;
        this.separator = separator;
    }

    /**
     * @param keepEmpty whether empty parts are returned
     */
    public String[] split(final boolean keepEmpty) {
        final List<String> parts = new ArrayList<String>();
        // Empty text gives no parts even when keepEmpty is set.
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        // Zero means outside quotes. Otherwise this holds the quote that opened, and only the same
        // character closes it, so a backtick inside double quotes is plain text.
        char openQuote = 0;
        int start = 0;
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            if (openQuote != 0) {
                if (c == openQuote) {
                    openQuote = 0;
                }
                i++;
            } else if (c == '"' || c == '`') {
                openQuote = c;
                i++;
            } else if (text.startsWith(separator, i)) {
                addPart(parts, text.substring(start, i), keepEmpty);
                i += separator.length();
                start = i;
            } else {
                i++;
            }
        }
        // The last part runs to the end. An unclosed quote keeps the rest of the text in one part.
        // Quotes stay in the parts: a,"b,c" gives a and "b,c".
        addPart(parts, text.substring(start), keepEmpty);
        return parts.toArray(new String[parts.size()]);
    }

    private static void addPart(final List<String> parts, final String part, final boolean keepEmpty) {
        if (keepEmpty || part.length() > 0) {
            parts.add(part);
        }
    }
}
