/*
 * Snapshot item that writes the web filter license state, read from WebFilterLicenseStorage, into
 * the snapshot under the key WebfilterLicenceState.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

/**
 * Saves Web Filter license state in snapshot.
 */
public class WebfilterLicenseSnapshotItem implements SnapshotItem {
    public static final String NAME = "WebfilterLicenceState";
    private final WebFilterLicenseStorage storage;

    @Inject
    public WebfilterLicenseSnapshotItem(final WebFilterLicenseStorage storage) {
        this.storage = storage;
    }

    @Override
    public void add(final KeyValueStore keyValueStore) throws SnapshotException {
        LicenseState licenseState;
        final Optional<LicenseState> state = storage.getState();
        // With no stored state nothing is written, so the key is absent from the snapshot rather
        // than holding a default.
        if (state.isPresent()) {
            licenseState = state.get();
            keyValueStore.put(NAME, licenseState.getValue());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
