/*
 * Stores the active connection type reported by NetworkInfo2 as an int under ConnStat, passed
 * through unchanged; the item is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class ConnStatItem implements SnapshotItem {
    public static final String KEY = "ConnStat";

    private final NetworkInfo2 networkInfo;

    @Inject
    public ConnStatItem(final NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putInt(KEY, networkInfo.getActiveConnectionType());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
