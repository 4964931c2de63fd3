package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Total external storage. StorageInfo returns it as a string and it is stored as-is.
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
        // Written without an emptiness check, so whatever StorageInfo returns is sent.
        final String totalExternal = storageInfo.getTotalExternalStorage();
        keyValueStore.putString(TOTAL_EXTERNAL_KEY, totalExternal);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
