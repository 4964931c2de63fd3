package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Total external storage capacity, stored as its decimal text.
 */
public class TotalExternalProvider implements SnapshotItem {
    public static final String TOTAL_EXTERNAL_KEY = "TotalExternal";

    private final StorageInfo storageInfo;

    @Inject
    public TotalExternalProvider(final StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // Written without an emptiness check, so an unknown capacity is sent as -1.
        final String totalExternal = String.valueOf(storageInfo.getExternalCapacityTotal());
        keyValueStore.putString(TOTAL_EXTERNAL_KEY, totalExternal);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
