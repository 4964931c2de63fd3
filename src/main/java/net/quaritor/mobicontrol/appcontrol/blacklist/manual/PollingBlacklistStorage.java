/*
 * Persists the manual blacklist in SettingsStorage. Blocked packages and the enabled flag are
 * keyed per source through withSection, while allowed activities share one section. Entry keys
 * come from nameToKey, but each value keeps the original name, so readers return values instead of
 * decoding keys. getBlockedPackages merges the packages of every enabled section, and reset
 * removes every section found by the name prefix.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;

public class PollingBlacklistStorage {
    final static @Legacy String ENABLED = "enabled";
    final static @Legacy String SECTION_NAME = "PollBlacklist";
    final static @Legacy String SECTION_APP_KEY = "PBL";
    /**
     * This name starts with SECTION_NAME, so prefix lookups also return this section.
     * getBlockedPackages skips it by name, and reset removes it too.
     */
    final static @Legacy String SECTION_NAME_ACTIVITIES = SECTION_NAME + "Activities";
    final static @Legacy SettingsKey ENABLED_KEY = SettingsKey.forNameAndKey(SECTION_NAME, ENABLED);
    
    private final SettingsStorage storage;

    @Inject
    public PollingBlacklistStorage(final SettingsStorage storage) {
        this.storage = storage;
    }
    
    /**
     * Replaces every dot and slash with an underscore and adds the SECTION_APP_KEY prefix. For
     * example, "com.a/.Main" becomes "PBLcom_a__Main".
     */
    static @Legacy String nameToKey(final String name) {
    	return SECTION_APP_KEY +
    			name
    			.replaceAll("\\.", "_")
    			.replaceAll("/", "_");
    }

    public boolean isEnabled(final String source) {
        // A missing value reads as false, so a source that was never set counts as disabled.
        return storage.getValue(ENABLED_KEY.withSection(source)).getBoolean().or(false);
    }

    public boolean setEnabled(final String source, final boolean enabled) {
        return storage.putValue(ENABLED_KEY.withSection(source), SettingsValue.fromBoolean(enabled));
    }

    /**
     * Decides whether polling of active activities should be enabled.
     *
     * @return true if any blocked package is stored in an enabled section
     */
    public boolean isPolicyEnabled() {
        // True when at least one enabled section holds a package; an enabled section with no
        // packages counts as off.
        return !getBlockedPackages().isEmpty();
    }

    public void addAllowedActivity(final String activityName) {
        storage.putValue(SettingsKey.forNameAndKey(SECTION_NAME_ACTIVITIES, nameToKey(activityName)), SettingsValue.fromString(activityName));
    }

    public void removeAllowedActivity(final String activityName) {
        storage.removeValue(SettingsKey.forNameAndKey(SECTION_NAME_ACTIVITIES, nameToKey(activityName)));
    }

    /**
     * Collects the values of the allowed-activity section and skips entries that have no string
     * value; the keys themselves are ignored.
     */
    public Set<String> getAllowedActivities() {
        SettingsSection section = storage.getSection(SECTION_NAME_ACTIVITIES);

        Set<String> allowedActivities = new HashSet<String>(section.size());
        for (String keyName : section.getKeys()) {
            Optional<String> allowedActivity = section.getValue(keyName).getString();

            if (allowedActivity.isPresent()) {
                allowedActivities.add(allowedActivity.get());
            }
        }
        return allowedActivities;
    }

    public void addBlacklistedPackage(String source, String packageName) {
        storage.putValue(
                SettingsKey.forNameAndKey(
                        SECTION_NAME,
                        nameToKey(packageName)
                ).withSection(source),
                SettingsValue.fromString(packageName));
    }

    public void removeBlockedApplication(final String source, final String packageName) {
        storage.removeValue(
                SettingsKey.forNameAndKey(
                        SECTION_NAME, nameToKey(packageName)
                ).withSection(source)
        );
    }

    public @NotNull Set<String> getBlockedPackages() {
        List<SettingsSection> blockSections = getAllSections();

        Set<String> blockedPackages = new HashSet<String>(blockSections.size());
        for (SettingsSection blockSection : blockSections) {
            if (blockSection.getName().equals(SECTION_NAME_ACTIVITIES)) {
                continue;
            }
            // Reset per section, so a section with no enabled key counts as disabled.
            boolean isEnabled = false;
            Collection<String> packages = new ArrayList<String>(blockSection.size());
            for (String keyName : blockSection.getKeys()) {
                // Once the enabled key reads false, the scan of this section stops. Any packages
                // collected before it are then dropped by the isEnabled check below.
                if (keyName.equals(ENABLED)) {
                    isEnabled = blockSection.getValue(keyName).getBoolean().or(false);
                    if (!isEnabled) {
                        break;
                    }
                }
                // Only keys that carry the SECTION_APP_KEY prefix count as packages, so the
                // enabled key and any other keys are never collected.
                if (keyName.startsWith(SECTION_APP_KEY) && blockSection.getValue(keyName).getString().isPresent()) {
                    packages.add(blockSection.getValue(keyName).getString().get());
                }
            }

            // Example: a section with PBLcom_a="com.a" and enabled=true adds {com.a}. With
            // enabled=false, or with no enabled key at all, the section adds nothing.
            if (isEnabled) {
                blockedPackages.addAll(packages);
            }
        }

        return blockedPackages;
    }

    private List<SettingsSection> getAllSections() {
        return storage.getSectionsByPrefix(SECTION_NAME);
    }
    
    public void reset() {
        for(SettingsSection sect : getAllSections()) {
        	storage.removeSection(sect.getName());
        }
    }
}
