/*
 * Writes the platform's Build.DISPLAY label under OEMVersion as given, with no empty check; the
 * item is excluded from partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.os.Build;

import net.quaritor.mobicontrol.util.KeyValueStore;

public class OemVersionItem implements SnapshotItem{
    public static final String KEY = "OEMVersion";

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putString(KEY, Build.DISPLAY);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
