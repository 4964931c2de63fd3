/*
 * Mutable snapshot whose total is the stored key-0 entry, or zero if it is absent, not a sum.
 * SnapshotStore loads snapshots into this type.
 */
package net.quaritor.mobicontrol.stats;

import org.jetbrains.annotations.NotNull;

public class TotalSnapshot extends MutableSnapshot {
    public TotalSnapshot(final int capacity) {
        super(capacity);
    }

    @Override
    @NotNull
    public StatsValue total() {
        // key 0 holds the overall totals
        final StatsValue statsValue = getEntries().get(0);
        return statsValue == null ? StatsConstants.EMPTY : statsValue;
    }
}
