/*
 * Base for placeholder variables: a subclass gives its name once and supplies getValue. substitute
 * then replaces every %name% occurrence in the text with that value, matching case-insensitively.
 */
package net.quaritor.mobicontrol.deviceinfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SubstitutionVariable implements Substitutor {
    private static final String EMPTY_STRING = "";
    private final Pattern pattern;

    protected SubstitutionVariable(final String name) {
        pattern = Pattern.compile("%" + name +"%", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /**
     * For names {"a","b"} the loop builds "%a%|%b%|", and the trailing bar is cut off below.
     */
    protected SubstitutionVariable(final String[] names) {
        final StringBuilder builder = new StringBuilder();
        for (String name : names) {
            builder.append("%").append(name).append("%").append("|");
        }
        // With an empty names array lastIndexOf returns -1, so deleteCharAt throws
        // StringIndexOutOfBoundsException.
        builder.deleteCharAt(builder.lastIndexOf("|"));
        pattern = Pattern.compile(builder.toString(), Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    @Override
    public String substitute(final String text) {
        String value = getValue();
        // A null value becomes empty, so the placeholder is erased.
        value = value == null ? EMPTY_STRING : value;
        // replaceAll treats "\" and "$" in the value as replacement syntax, so the value is quoted.
        return pattern.matcher(text).replaceAll(Matcher.quoteReplacement(value));
    }

    public abstract String getValue();
}
