/*
 * Adds the last quarantine clear time to device snapshots under a single key, and reports that it
 * is not needed for partial snapshots.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class QuarantineSnapshotItem implements SnapshotItem {

    public static final String NAME = "Quarantine";

    private final QuarantineStorage quarantineStorage;

    @Inject
    public QuarantineSnapshotItem(QuarantineStorage quarantineStorage) {
        this.quarantineStorage = quarantineStorage;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // Reported as epoch milliseconds. If the quarantine was never cleared, storage yields the
        // epoch, so 0 is sent.
        keyValueStore.putLong("LastEmptyQuarantine", this.quarantineStorage.getLastQuarantineClearDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
