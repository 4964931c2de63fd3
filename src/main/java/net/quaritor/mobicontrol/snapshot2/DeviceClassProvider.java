/*
 * Copies the stored device class setting into a snapshot under the Class key, and takes part in
 * both partial and full snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Adds device class to a snapshot; if it is not available, does not add anything.
 */
public class DeviceClassProvider implements SnapshotItem {
    public static final String CLASS_KEY = "Class";

    private final SettingsStorage settingsRepository;

    @Inject
    public DeviceClassProvider(final SettingsStorage settingsRepository) {
        this.settingsRepository = settingsRepository;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // orNull together with TextUtils.isEmpty treats a missing setting and an empty string
        // alike, so neither one adds a Class entry.
        final String deviceClass = settingsRepository.getValue(AgentConstants.DEVICE_CLASS_SETTING).getString().orNull();
        if (!TextUtils.isEmpty(deviceClass)) {
            keyValueStore.putString(CLASS_KEY, deviceClass);
        }
    }

    /**
     * Returning true keeps the class in partial snapshots as well as full ones.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
