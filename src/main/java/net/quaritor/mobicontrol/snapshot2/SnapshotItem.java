package net.quaritor.mobicontrol.snapshot2;

import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * One entry of the device snapshot: adds its key/value pair(s) to the snapshot being built.
 */
public interface SnapshotItem {
    /**
     * Throw SnapshotException to be skipped; any other exception fails the whole collection.
     */
    void add(KeyValueStore snapshot) throws SnapshotException;

    /**
     * True when the item is also written in a partial snapshot, not only in a full one.
     */
    boolean isNeededForPartialSnapshot();
}
