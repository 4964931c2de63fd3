/*
 * Builds MenuItem objects from menu entries kept in one settings section named by the injected
 * template storage; getItems reads the entry count, wraps each index in a LockdownMenuItem,
 * converts it and caches the result.
 */
package net.quaritor.mobicontrol.lockdown.template;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.LockdownMenuItem;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Loads the menu items from settings sections. This is an old mechanism to store menu items.
 */
@Deprecated
public class LegacyMenuLoader {
    public static final String COUNT_KEY = "MnuNum";
    private final SettingsStorage storage;
    private final String templateStorage;
    /**
     * Null until the first getItems call, then the cached list, so settings changed afterwards are
     * not seen.
     */
    private List<MenuItem> items;

    @Inject
    public LegacyMenuLoader(final SettingsStorage storage, @Named("Template Storage") final String templateStorage) {
        this.storage = storage;
        this.templateStorage = templateStorage;
    }

    /**
     * @return all items, empty list if no items are configured
     */
    public List<MenuItem> getItems() {
        if (items == null) {
            final SettingsSection section = storage.getSection(templateStorage);
            final List<MenuItem> menuItems = new ArrayList<>();

            // A missing count yields 0 and an empty list; a count of 3 reads entries at indices 0,
            // 1 and 2.
            int itemCount = (int)section.getValue(COUNT_KEY).getInteger().or(0);

            for (int i = 0; i < itemCount; i++) {
                LockdownMenuItem menuItem = new LockdownMenuItem(section, i);
                // The package name becomes the URI string, the image path fills the image-name
                // slot and the visible flag is passed as the auto-launch flag.
                menuItems.add(MenuItem.create(menuItem.getName(), menuItem.getPackageName(), menuItem.getImagePath(), menuItem.isVisible()));
            }

            items = menuItems;
        }

        return items;
    }
}
