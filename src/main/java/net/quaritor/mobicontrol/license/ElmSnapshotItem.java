/*
 * Records in a snapshot whether the application signature matches the system signature, stored as
 * an integer under the NAME key. The detector arrives by injection, and the item asks to be
 * included in partial snapshots as well.
 */
package net.quaritor.mobicontrol.license;

import javax.inject.Inject;

import net.quaritor.mobicontrol.signature.DeviceDetector;
import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class ElmSnapshotItem implements SnapshotItem {

    public static final String NAME = "";
    private final DeviceDetector applicationSignatureDetector;

    @Inject
    public ElmSnapshotItem(final DeviceDetector applicationSignatureDetector) {
        this.applicationSignatureDetector = applicationSignatureDetector;
    }

    @Override
    public void add(final KeyValueStore store) throws SnapshotException {
        // Stores 1 when the signatures match and 2 otherwise.
        store.putInt(NAME, applicationSignatureDetector.matchesSystemSignature() ? 1 : 2);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
