/*
 * Expands the <MCMENUFULL> tag, matched case-insensitively, into one <MCMenu{i}> tag per menu
 * item, which MenuListReplacer, run after it by ReplacerFactory, then fills.
 */
package net.quaritor.mobicontrol.lockdown.template.replacer;

import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.replaceTokens;
import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.wrap;
import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.wrapIndexed;

/**
 * Replacer class to replace "&lt;MCMENUFULL&gt;" strings.
 */
public class FullMenuReplacer implements Replacer {
    public static final String FULL_MENU_KEY = "MCMENUFULL";
    private static final String MENU_KEY = "MCMenu";

    private final String tokenName = wrap(FULL_MENU_KEY);
    private final int count;

    public FullMenuReplacer(final int max) {
        count = max;
    }

    @Override
    public String replace(final String input) {
        int repeats = count;
        final StringBuffer out = new StringBuffer();
        // A count of 2 gives the replacement <MCMenu0><MCMenu1>; a count of 0 replaces the tag
        // with nothing.
        for (int i = 0; i < repeats; i++) {
            out.append(wrapIndexed(MENU_KEY, i));
        }
        return replaceTokens(input, tokenName, out.toString());
    }
}
