/*
 * Replaces each <MCMenu{i}> tag, including those produced by FullMenuReplacer, with an HTML link
 * built from the menu item at index i.
 */
package net.quaritor.mobicontrol.lockdown.template.replacer;

import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.replaceTokens;
import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.wrapIndexed;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.MenuItem;

/**
 * Replacer to handle simple &lt;MCMenu%d&gt; tags.
 */
public class MenuListReplacer implements Replacer {
    public static final String MENU_KEY = "MCMenu";
    static final String ITEM_FORMAT = "<a href=\"%s\">%s</a> <br/>";
    private final List<MenuItem> menuItems;

    public MenuListReplacer(final List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public String replace(final String input) {
        String stream = input;
        for (MenuItem menuItem : menuItems) {
            final String item = String.format(ITEM_FORMAT, menuItem.getUriString(), menuItem.getDisplayName());
            stream = replaceTokens(stream, wrapIndexed(MENU_KEY, menuItems.indexOf(menuItem)), item);
        }

        return stream;
    }
}
