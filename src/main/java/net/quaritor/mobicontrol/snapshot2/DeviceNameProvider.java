/*
 * Copies the custom device name setting into a snapshot under DeviceName. Unlike the class
 * provider, it is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * If the device has custom device name, adds this name to a snapshot, otherwise does nothing.
 */
public class DeviceNameProvider implements SnapshotItem {
    public static final String DEVICE_NAME_KEY = "DeviceName";
    private final SettingsStorage settingsRepository;

    @Inject
    public DeviceNameProvider(final SettingsStorage settingsRepository) {
        this.settingsRepository = settingsRepository;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // A missing setting becomes null and an empty one stays empty. Both fail the isEmpty
        // check, so no DeviceName key is written.
        final String deviceName = settingsRepository.getValue(AgentConstants.DEVICE_NAME_SETTING).getString().orNull();
        if (!TextUtils.isEmpty(deviceName)) {
            keyValueStore.putString(DEVICE_NAME_KEY, deviceName);
        }
    }

    /**
     * False keeps the name out of partial snapshots, so it is sent only with full ones.
     */
    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
