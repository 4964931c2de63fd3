/*
 * Reports the root and device-admin state as one bit mask under SecurityStatus, and is included in
 * partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class DeviceSecurityStatusItem implements SnapshotItem {
    public static final String KEY = "SecurityStatus";

    /**
     * Bit values combined with OR in add: rooted only gives 1, admin active only gives 2, both
     * give 3, and neither gives 0.
     */
    private static final int ROOTED_FLAG = 1;
    private static final int ADMIN_ACTIVE_FLAG = 2;

    private final DeviceAdministrationManager deviceAdministration;

    @Inject
    DeviceSecurityStatusItem(final DeviceAdministrationManager deviceAdministration) {
        this.deviceAdministration = deviceAdministration;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putInt(KEY,
                (deviceAdministration.isDeviceRooted() ? ROOTED_FLAG : 0) |
                (deviceAdministration.isAdminActive() ? ADMIN_ACTIVE_FLAG : 0));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
