/*
 * Transformer that parses each item id string with Integer.valueOf. Non-numeric text throws
 * NumberFormatException, which CollectionRuleParser wraps, and a non-String argument throws
 * ClassCastException.
 */
package net.quaritor.mobicontrol.collector;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

final class IntegerConverter implements Transformer {
    @Override
    public Object transform(final Object source) {
        return parseInteger((String) source);
    }

    public Integer parseInteger(final String input) {
        return Integer.valueOf(input);
    }
}
