/*
 * Encodes the roaming flag from TelephonyInfo as an int under InRoaming, 1 when roaming and 0
 * otherwise, so this key never holds a boolean; partial snapshots skip the item.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class InRoamingItem implements SnapshotItem {
    public static final String KEY = "InRoaming";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public InRoamingItem(final TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putInt(KEY, telephonyInfo.isRoaming()? 1 : 0);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
