/*
 * Writes the total data bytes from StorageInfo as a long under TotalSpace, as the counterpart of
 * FreeSpace. The value is not checked, and partial snapshots leave it out.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class TotalSpaceItem implements SnapshotItem {
    public static final String KEY = "TotalSpace";

    private final StorageInfo storageInfo;

    @Inject
    public TotalSpaceItem(final StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }
    @Override
    public void add(final KeyValueStore keyValueStore) {
        keyValueStore.putLong(KEY, storageInfo.getTotalDataBytes());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
