/*
 * Writes the total memory in bytes from StorageInfo as a long under TotalMem, unchanged. It pairs
 * with FreeMem but, unlike it, is excluded from partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class TotalMemItem implements SnapshotItem {
    public static final String KEY = "TotalMem";

    private final StorageInfo memoryInfo;

    @Inject
    public TotalMemItem(final StorageInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }
    @Override
    public void add(final KeyValueStore keyValueStore) {
        keyValueStore.putLong(KEY, memoryInfo.getTotalMemoryBytes());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
