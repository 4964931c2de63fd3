package net.quaritor.mobicontrol.lockdown.template.replacer;

import java.util.Arrays;

import net.quaritor.mobicontrol.bf.collect.Joiner;

/**
 * Some common placeholder handling.
 */
final class Placeholders {

    private static final String OPEN_TAG = "<";
    private static final String CLOSE_TAG = ">";

    private Placeholders() {}

    /**
     * Append the index to the given base and wrap it in brackets.
     *
     * @param base The text to append an index.
     * @param itemIndex The index to append to the text.
     * @return the index appended, bracketed text.
     */
    static String wrapIndexed(final String base, final int itemIndex) {
        return OPEN_TAG + base + itemIndex + CLOSE_TAG;
    }

    /**
     * Wrap a text in brackets.
     *
     * @param base from tag name.
     * @return bracketed text.
     */
    static String wrap(String base) {
        return OPEN_TAG + base + CLOSE_TAG;
    }

    /**
     * Replace a tag with the replacement text case insensitive.
     *
     * @param input Text where to replace the tags.
     * @param tagName  The name of the tag to replace.
     * @param replacement The replacement text.
     * @return The updated text input.
     */
    static String replaceTokens(final String input, final String tagName, final String replacement) {
        String target = null;
        // A null input yields null. A null replacement throws on contains.
        if (input != null) {
            // replacements with regex specials are inserted literally
            if (replacement.contains("$") || replacement.contains("\\")) {
                // The limit of -1 keeps trailing empty parts, so a tag at the very end is still
                // replaced.
                String[] bits = input.split("(?i)" + tagName, -1);
                target = Joiner.on(replacement).join(Arrays.asList(bits));
            } else {
                target = input.replaceAll("(?i)" + tagName, replacement);
            }
        }
        return target;
    }

}
