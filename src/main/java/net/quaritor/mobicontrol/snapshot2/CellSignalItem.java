/*
 * Copies the signal strength from TelephonyInfo into the snapshot as an int under CellSignal, with
 * no range check or fallback; the item is not needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class CellSignalItem implements SnapshotItem {
    public static final String KEY = "CellSignal";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public CellSignalItem(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        int cellSignal = telephonyInfo.getSignalStrength();
        keyValueStore.putInt(KEY, cellSignal);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
