/*
 * Reads one menu entry from a settings section by suffixing the index to five key prefixes, with
 * defaults for absent keys. LockdownStorage.readMenuItems builds one item per index and turns it
 * into a template MenuItem.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.settings.SettingsSection;

/**
 * Lockdown menu item.
 *
 */
public class LockdownMenuItem {

    /**
     * The item index is appended to each prefix, so index 3 uses the keys "MnuPr3", "MnuNm3",
     * "MnuImg3", "MnuFlag3" and "MnuUseAppIcon3".
     */
    public static final String KEY_PACKAGE_PREFIX = "MnuPr";
    public static final String KEY_NAME_PREFIX = "MnuNm";
    public static final String KEY_IMAGE_PREFIX = "MnuImg";
    public static final String KEY_FLAG_PREFIX = "MnuFlag";
    public static final String KEY_USE_APP_ICON_PREFIX = "MnuUseAppIcon";

    private final SettingsSection settings;

    private final int flag;
    private final String name;
    private final String imagePath;
    private final int useAppIcon;
    private final String packageName;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getUseAppIcon() {
        return useAppIcon;
    }

    public SettingsSection getSettings() {
        return settings;
    }

    public LockdownMenuItem(final SettingsSection settings, final int i) {
        this.settings = settings;

        // Absent values fall back to flag 0, an empty name and useAppIcon 0. The image path and
        // package name fall back to null.
        flag = settings.getValue(KEY_FLAG_PREFIX + i).getInteger().or(0);
        name = settings.getValue(KEY_NAME_PREFIX + i).getString().or("");
        imagePath = settings.getValue(KEY_IMAGE_PREFIX + i).getString().orNull();
        useAppIcon = settings.getValue(KEY_USE_APP_ICON_PREFIX + i).getInteger().or(0);
        packageName = settings.getValue(KEY_PACKAGE_PREFIX + i).getString().orNull();
    }

    /**
     * Any non-zero flag, positive or negative, makes the item visible. A missing flag reads as 0,
     * which means hidden.
     */
    public boolean isVisible() {
        return flag != 0;
    }
}
