/*
 * Writes the available memory in bytes from StorageInfo as a long under FreeMem. The value is not
 * checked or converted, and the item is needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class FreeMemItem implements SnapshotItem {
    public static final String KEY = "FreeMem";

    private final StorageInfo memoryInfo;

    @Inject
    public FreeMemItem(final StorageInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }
    @Override
    public void add(final KeyValueStore keyValueStore) {
        keyValueStore.putLong(KEY, memoryInfo.getAvailableMemoryBytes());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
