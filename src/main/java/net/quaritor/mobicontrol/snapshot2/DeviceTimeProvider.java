/*
 * Stamps each snapshot with the device clock at the moment add runs.
 */
package net.quaritor.mobicontrol.snapshot2;

import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.TimeUtils;

/**
 * Adds device local time.
 */
public class DeviceTimeProvider implements SnapshotItem {
    public static final String DEVICE_TIME_KEY = "DeviceTime";

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // The current epoch milliseconds are converted by TimeUtils.millisToFileTime and stored as
        // a long, so the value changes on every call.
        keyValueStore.putLong(DEVICE_TIME_KEY, TimeUtils.millisToFileTime(System.currentTimeMillis()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
