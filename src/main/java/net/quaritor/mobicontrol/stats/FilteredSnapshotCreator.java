/*
 * Snapshot creator bound to the cache tag and a SnapshotStore. Each createSnapshot call builds a
 * new FilteredSnapshot from the current source values for the fixed filter set.
 */
package net.quaritor.mobicontrol.stats;

import java.util.Set;

class FilteredSnapshotCreator extends SnapshotCreator {

    private final Set<Integer> filter;
    private final StatsSource stats;

    FilteredSnapshotCreator(final Set<Integer> filter, final StatsSource stats, final SnapshotStore snapshotStore) {
        super(StatsConstants.TAG_CACHE, snapshotStore);
        this.filter = filter;
        this.stats = stats;
    }

    @Override
    protected StatsSnapshot createSnapshot() {
        return new FilteredSnapshot(this.filter, this.stats);
    }
}
