package net.quaritor.mobicontrol.lockdown;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.template.MenuItem;

/**
 * Lockdown profile.
 *
 */
public abstract class LockdownProfile {

    private final String baseUrl;
    private final List<MenuItem> menuItems;

    /**
     * The menu list is kept by reference, not copied, so later changes by the caller show through
     * getMenuItems.
     */
    protected LockdownProfile(final List<MenuItem> menuItems, final String baseUrl) {
        this.baseUrl = baseUrl;
        this.menuItems = menuItems;
    }

    /**
     * Get profile ID.
     *
     * @return profile ID
     */
    public abstract int getProfileId();

    /**
     * Get base URL.
     *
     * @return base URL
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Get file URL.
     *
     * @return file URL
     */
    public String getFileUrl() {
        return String.format("file://%s", baseUrl);
    }

    /**
     * Get profile menu items.
     *
     * @return unmodifiable menu items list
     */
    public List<MenuItem> getMenuItems() {
        return Collections.unmodifiableList(menuItems);
    }
}
