/*
 * Snapshot item that writes the last antivirus scan time from ScanStorage under the key
 * AntivirusLastScan, as epoch milliseconds, and is left out of partial snapshots. Before any scan
 * has been recorded, the value written is 0.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Antivirus snapshot item.
 */
public class ScanItem implements SnapshotItem {
    public static final String NAME = "Scan";

    private final ScanStorage scanStorage;

    @Inject
    public ScanItem(final ScanStorage scanStorage) {
        this.scanStorage = scanStorage;
    }

    @Override
    public void add(final KeyValueStore data) {
        data.putLong("AntivirusLastScan", scanStorage.getLastScanDate().getTime());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
