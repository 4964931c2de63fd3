/*
 * Adds the stored antivirus license state to device snapshots, including partial ones.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

public class AntivirusLicenseSnapshotItem implements SnapshotItem {
    public static final String NAME = "AntivirusLicenseState";

    private final AntivirusLicenseStorage storage;

    @Inject
    public AntivirusLicenseSnapshotItem(AntivirusLicenseStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(KeyValueStore keyValueStore) throws SnapshotException {
        Optional<LicenseState> currentState = storage.getState();
        // If no state has been stored yet, nothing is written, so the snapshot has no
        // AntivirusLicenseState entry at all rather than a default value.
        if (currentState.isPresent()) {
            keyValueStore.put(NAME, currentState.get().getValue());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
