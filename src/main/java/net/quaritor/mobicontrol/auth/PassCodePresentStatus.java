/*
 * Records whether a device password is set, as a boolean stored under the key PasscodePresent in a
 * snapshot key-value store. The check itself is delegated to the PassCodeManager. It returns true
 * for isNeededForPartialSnapshot.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.snapshot2.SnapshotException;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class PassCodePresentStatus implements SnapshotItem {

    public static final String NAME = "PasscodePresent";

    private final PassCodeManager passCodeManager;

    @Inject
    public PassCodePresentStatus(PassCodeManager passCodeManager) {
        this.passCodeManager = passCodeManager;
    }

    @Override
    public void add(KeyValueStore store) throws SnapshotException {
        store.putBoolean(NAME, passCodeManager.isPasswordExist());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
