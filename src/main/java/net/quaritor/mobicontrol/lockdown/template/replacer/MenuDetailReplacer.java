/*
 * Fills three indexed tags per menu item: <Mcdisp{i}> with the display name, <MClink{i}> with the
 * full URI string and <MCdispimg{i}> with the image name. Tags match case-insensitively, and
 * replacement text containing $ or a backslash is inserted literally.
 */
package net.quaritor.mobicontrol.lockdown.template.replacer;

import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.replaceTokens;
import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.wrapIndexed;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.MenuItem;

/**
 * Replacer to replace &lt;Mcdisp%d&gt;, &lt;MCdispimg%d&gt; and &lt;MClink%d&gt; tags
 */
public class MenuDetailReplacer implements Replacer {
    public static final String LINK_KEY = "MClink";
    public static final String DISPLAY_KEY = "Mcdisp";
    public static final String DISPLAY_IMAGE_KEY = "MCdispimg";
    private final List<MenuItem> menuItems;

    public MenuDetailReplacer(final List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public String replace(final String input) {
        String newContent = input;
        for (MenuItem menuItem : menuItems) {
            // indexOf yields the first equal item's position, so duplicate items repeat that index
            // and their later tags stay in place; the closing bracket in each tag keeps <Mcdisp1>
            // from matching <Mcdisp10>.
            int index = menuItems.indexOf(menuItem);
            String displayText = menuItem.getDisplayName();
            newContent = replaceTokens(newContent, wrapIndexed(DISPLAY_KEY, index), displayText);

            String link = menuItem.getUriString();
            newContent = replaceTokens(newContent, wrapIndexed(LINK_KEY, index), link);

            String image = menuItem.getImageName();
            newContent = replaceTokens(newContent, wrapIndexed(DISPLAY_IMAGE_KEY, index), image);
        }

        return newContent;
    }
}
