package net.quaritor.mobicontrol.stats;

/**
 * Builds a snapshot and keeps it in the snapshot store under its tag.
 */
abstract class SnapshotCreator {
    private final String tag;
    private final SnapshotStore snapshotStore;

    protected SnapshotCreator(final String tag, final SnapshotStore snapshotStore) {
        this.tag = tag;
        this.snapshotStore = snapshotStore;
    }

    protected abstract StatsSnapshot createSnapshot();

    /**
     * Builds a new snapshot and saves it under the tag.
     */
    public StatsSnapshot create() {
        final StatsSnapshot snapshot = createSnapshot();
        // Saved before returning, so if the store call throws, the caller gets no snapshot.
        snapshotStore.saveSnapshot(tag, snapshot);
        return snapshot;
    }
}
