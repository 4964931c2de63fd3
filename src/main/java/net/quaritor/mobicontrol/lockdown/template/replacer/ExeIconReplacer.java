/*
 * Replaces each <MCExeIcon{index}> tag, matched case-insensitively, with the item's URI host plus
 * .png, the same file name under which TemplateRenderer saves the app icon.
 */
package net.quaritor.mobicontrol.lockdown.template.replacer;

import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.replaceTokens;
import static net.quaritor.mobicontrol.lockdown.template.replacer.Placeholders.wrapIndexed;

import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.MenuItem;

/**
 * Replaces the {@code <MCExeIcon>} tags using the {@link net.quaritor.mobicontrol.lockdown.LockdownProfile} supplied menu items.
 */
public class ExeIconReplacer implements Replacer {
    private static final String EXE_ICON_KEY = "MCExeIcon";

    private final List<MenuItem> menuItems;

    public ExeIconReplacer(final List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public String replace(final String input) {
        String stream = input;
        for (MenuItem menuItem : menuItems) {
            final String icon = menuItem.getPackageName() + ".png";
            // indexOf returns the first equal item, so a duplicate reuses that index and its own
            // tag stays unreplaced; host com.example.app at index 0 turns <MCExeIcon0> into
            // com.example.app.png.
            stream = replaceTokens(stream, wrapIndexed(EXE_ICON_KEY, menuItems.indexOf(menuItem)), icon);
        }

        return stream;
    }
}
