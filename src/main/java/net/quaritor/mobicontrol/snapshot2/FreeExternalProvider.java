/*
 * Adds the free external storage figure from StorageInfo under FreeExternal, for full snapshots
 * only.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class FreeExternalProvider implements SnapshotItem {
    public static final String FREE_EXTERNAL_KEY = "FreeExternal";
    private final StorageInfo storageInfo;

    @Inject
    public FreeExternalProvider(final StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // The long is stored as returned, with no check, so whatever StorageInfo reports for a
        // missing or unreadable volume is sent unchanged.
        keyValueStore.putLong(FREE_EXTERNAL_KEY, storageInfo.getExternalCapacityAvailable());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
