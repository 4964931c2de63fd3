/*
 * Persists blocked package names in a legacy settings section as one Count entry plus one indexed
 * Package entry per name. Reads walk indexes 0 to Count-1. Writes merge new names with the stored
 * ones and rewrite the whole section.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;

public class ApplicationWhitelistSettingsStorage {

    @Legacy
    static final String SECTION_BLOCKED = "PRCBlockedList";

    @Legacy
    static final SettingsKey KEY_BLOCKED_COUNT = SettingsKey.forNameAndKey(SECTION_BLOCKED, "Count");

    @Legacy
    static final SettingsKey KEY_BLOCKED = SettingsKey.forNameAndKey(SECTION_BLOCKED, "Package");

    private final SettingsStorage settingsStorage;

    @Inject
    public ApplicationWhitelistSettingsStorage(@NotNull SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public void clearBlockedSection(){
        settingsStorage.removeSection(SECTION_BLOCKED);
    }

    /**
     * A missing Count reads as 0 and gives an empty list. Indexes with no string value are
     * skipped, so the result can be shorter than Count.
     */
    public Collection<String> getBlockedApps() {
        Collection<String> blackList = new ArrayList<>();
        int packageCount = settingsStorage.getValue(KEY_BLOCKED_COUNT).getInteger().or(0);

        for (int i = 0; i < packageCount; ++i) {
            SettingsKey blockedKey = KEY_BLOCKED.withIndex(i);
            String packageName = settingsStorage.getValue(blockedKey).getString().orNull();
            if (packageName != null) {
                blackList.add(packageName);
            }
        }

        return blackList;
    }

    /**
     * Merges by set union, so duplicates collapse and stored order is not kept. For example,
     * stored [a, b] plus [b, c] rewrites three entries. Synchronized so that two merges on the
     * same instance cannot interleave their read and rewrite.
     */
    public synchronized void updateBlockedApps(Collection<String> packageNames) {
        Set<String> existingPackages = new HashSet<>(packageNames);
        existingPackages.addAll(getBlockedApps());
        storeBlockedApps(existingPackages);
    }

    public void addBlockedApp(String packageName) {
        updateBlockedApps(Arrays.asList(packageName));
    }


    /**
     * Clearing first removes indexes left over from a longer earlier list; Count is written before
     * the entries.
     */
    private void storeBlockedApps(Collection<String> packageNames) {
        clearBlockedSection();

        settingsStorage.putValue(KEY_BLOCKED_COUNT, SettingsValue.fromInt(packageNames.size()));

        int index = 0;
        for (String packageName : packageNames) {
            settingsStorage.putValue(KEY_BLOCKED.withIndex(index), SettingsValue.fromString(packageName));
            ++index;
        }
    }

    /**
     * Looks only at Count, not at whether the indexed entries exist.
     */
    public boolean isWhiteListEnabled() {
        int packageCount = settingsStorage.getValue(KEY_BLOCKED_COUNT).getInteger().or(0);
        return packageCount > 0;
    }

}
