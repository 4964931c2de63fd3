/*
 * Writes Build.VERSION.RELEASE, the platform's user-visible release string, under OSVersion
 * without any check; partial snapshots do not include it.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.os.Build;

import net.quaritor.mobicontrol.util.KeyValueStore;

public class OsVersionItem implements SnapshotItem {
    public static final String KEY = "OSVersion";

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putString(KEY, Build.VERSION.RELEASE);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
