/*
 * Writes the external storage total reported by StorageInfo as a long under TotalSD, without
 * conversion or check. Like FreeSD, it is needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class TotalSdItem implements SnapshotItem{
    public static final String KEY = "TotalSD";
    private final StorageInfo storageInfo;

    @Inject
    public TotalSdItem(final StorageInfo storageInfo) {
        this.storageInfo = storageInfo;
    }
    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {
        keyValueStore.putLong(KEY, storageInfo.getExternalStorageTotal());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
