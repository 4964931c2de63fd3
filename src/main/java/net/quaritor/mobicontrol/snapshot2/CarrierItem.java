/*
 * Writes the network operator name from TelephonyInfo under Carrier; the item is excluded from
 * partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class CarrierItem implements SnapshotItem {
    public static final String KEY = "Carrier";

    private final TelephonyInfo telephonyInfo;

    @Inject
    public CarrierItem(TelephonyInfo telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        String carrier = telephonyInfo.getNetworkOperatorName();
        // A null or empty operator name is stored as an empty string, so the Carrier key is always
        // present in the store after add.
        if (TextUtils.isEmpty(carrier)) {
            keyValueStore.putString(KEY, "");
        } else {
            keyValueStore.putString(KEY, carrier);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
