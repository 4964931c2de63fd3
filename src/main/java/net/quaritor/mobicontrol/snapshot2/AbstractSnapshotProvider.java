package net.quaritor.mobicontrol.snapshot2;

import java.io.IOException;
import java.util.Map;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Builds the device snapshot from the bound snapshot items. A full snapshot holds every item; a
 * partial one only the items that ask for it. The snapshot is full when a refresh was forced (on
 * connect) or a reset is required, until a snapshot has been written.
 */
public abstract class AbstractSnapshotProvider implements DeviceSettings {
    private final Map<String, SnapshotItem> snapshotItems;
    private final Logger logger;
    private final StorageInfo storageInfo;

    /**
     * Null means no snapshot is held, and the next getSnapshot or writeSettings collects one.
     */
    private KeyValueStore snapshot;
    private boolean enabled = true;
    private boolean forceRefresh;
    private boolean resetRequired;

    protected AbstractSnapshotProvider(final Map<String, SnapshotItem> snapshotItems,
                                       final Logger logger,
                                       final StorageInfo storageInfo) {
        this.snapshotItems = snapshotItems;
        this.logger = logger;
        this.storageInfo = storageInfo;
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Writes what follows the snapshot text in the device-info message.
     */
    public abstract void writeAdditionalData(BinaryBuffer buffer) throws IOException;

    @Override
    public synchronized void collect() throws DeviceSettingsException {
        final KeyValueStore result = new KeyValueStore();
        if (enabled) {
            // Read once, at the start. Collecting does not clear the flags; only readSettings
            // does, so repeated collects before a write stay full.
            final boolean full = forceRefresh || resetRequired;
            try {
                // Refreshed once per collection, before any item runs.
                storageInfo.refresh();
                for (final Map.Entry<String, SnapshotItem> entry : snapshotItems.entrySet()) {
                    final SnapshotItem item = entry.getValue();
                    if (full || item.isNeededForPartialSnapshot()) {
                        addItem(entry.getKey(), item, result);
                    }
                }
            } catch (RuntimeException e) {
                // A runtime failure in the refresh or in any item aborts the whole collection. The
                // held snapshot is then left as it was, not replaced.
                throw new DeviceSettingsException("Failed to collect the device snapshot", e);
            }
            logger.debugFormat("[AbstractSnapshotProvider][collect] %s snapshot, %d values", full ? "full" : "partial", result.count());
        } else {
            logger.warning("[AbstractSnapshotProvider][collect] snapshot collection is disabled");
        }
        // When disabled, an empty store replaces whatever snapshot was held.
        snapshot = result;
    }

    /**
     * An item that fails is left out; the rest of the snapshot is still sent.
     */
    private void addItem(final String key, final SnapshotItem item, final KeyValueStore result) {
        try {
            // Only SnapshotException is caught here; any other exception from an item reaches
            // collect and fails the whole snapshot.
            item.add(result);
        } catch (SnapshotException e) {
            logger.error(String.format("[AbstractSnapshotProvider][collect] item %s failed", key), e);
        }
    }

    @Override
    public synchronized void writeSettings(final BinaryBuffer buffer) throws IOException {
        // Goes through getSnapshot, so a write after reset() or on first use collects first.
        buffer.writeString(getSnapshot().serialize());
        writeAdditionalData(buffer);
    }

    @Override
    public synchronized void readSettings(final BinaryBuffer buffer) throws IOException {
        // The snapshot went out: later snapshots are partial until a refresh is forced again.
        forceRefresh = false;
        resetRequired = false;
    }

    @Override
    public synchronized KeyValueStore getSnapshot() {
        // If collecting fails, an empty store is held. Later calls return it without retrying
        // until reset() clears it.
        if (snapshot == null) {
            try {
                collect();
            } catch (DeviceSettingsException e) {
                logger.error("[AbstractSnapshotProvider][getSnapshot] failed", e);
                snapshot = new KeyValueStore();
            }
        }
        return snapshot;
    }

    @Override
    public synchronized void reset() {
        // The flags are kept, so the next collection is full or partial as they say.
        snapshot = null;
    }

    @Override
    public synchronized void setForceRefresh(final boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    @Override
    public synchronized void setResetRequired(final boolean resetRequired) {
        this.resetRequired = resetRequired;
    }

    @Override
    public synchronized void setEnabled(final boolean enabled) {
        // Takes effect at the next collection; the held snapshot is not touched here.
        this.enabled = enabled;
    }
}
