/*
 * Writes the available data bytes from StorageInfo as a long under FreeSpace, without conversion.
 * Unlike the free memory and SD items, it is not needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class FreeSpaceItem implements SnapshotItem {
    public static final String KEY = "FreeSpace";

    private final StorageInfo storageInfo;

    @Inject
    public FreeSpaceItem(final StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }
    @Override
    public void add(final KeyValueStore keyValueStore) {
        keyValueStore.putLong(KEY, storageInfo.getAvailableDataBytes());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
