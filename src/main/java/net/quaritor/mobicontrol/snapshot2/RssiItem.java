/*
 * Reports the Wi-Fi signal level under RSSI, and is included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class RssiItem implements SnapshotItem {
    public static final String KEY = "RSSI";
    /**
     * Written instead of the measured value whenever isWifiEnabled is false; the RSSI read before
     * the check is then discarded.
     */
    public static final int RSSI_FALLBACK = -200;
    private final NetworkInfo2 networkInfo;

    @Inject
    public RssiItem(final NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // The reading is held as a long, while the fallback is an int constant, so the two
        // branches pass different types to put.
        long rssi = networkInfo.getWifiRssi();
        if (networkInfo.isWifiEnabled()) {
            keyValueStore.put(KEY, rssi);
        } else {
            keyValueStore.put(KEY, RSSI_FALLBACK);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
