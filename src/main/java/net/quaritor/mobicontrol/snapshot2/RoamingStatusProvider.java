/*
 * Reports whether the telephony layer says the device is roaming, under InRoaming, for full
 * snapshots only.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class RoamingStatusProvider implements SnapshotItem {
    public static final String ROAMING_KEY = "InRoaming";

    private final TelephonyInfo roamingChecker;

    @Inject
    public RoamingStatusProvider(final TelephonyInfo roamingChecker) {
        this.roamingChecker = roamingChecker;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // The flag is sent as an int, 1 while roaming and 0 otherwise, and is always written.
        keyValueStore.putInt(ROAMING_KEY, (roamingChecker.isRoaming() ? 1 : 0));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
