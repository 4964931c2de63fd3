package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Uses the same key as DeviceSecurityStatusItem, so binding both writes to one key.
 */
public class SecurityStatusItem implements SnapshotItem {
    public static final String KEY = "SecurityStatus";
    /**
     * Fixed at 2, the same value as the admin-active flag in DeviceSecurityStatusItem, never
     * computed.
     */
    private static final int SECURE_STATUS_VALUE = 2;

    @Inject
    SecurityStatusItem() {

    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // security status is fixed at 2, the value reported when admin is active
        keyValueStore.putInt(KEY, SECURE_STATUS_VALUE);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
