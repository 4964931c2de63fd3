/*
 * Adds the device identifier to a snapshot under the SerialNumber key, trimmed of surrounding
 * whitespace. The entry is skipped entirely when the identifier is null or empty, and the item is
 * left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Snapshot item for serial number attribute.
 */
public class SerialNumberSnapshotItem implements SnapshotItem {
    public static final String SERIAL_NUMBER_ATTRIBUTE = "SerialNumber";

    private final HardwareInfo deviceIdentity;

    @Inject
    public SerialNumberSnapshotItem(final HardwareInfo deviceIdentity) {
        this.deviceIdentity = deviceIdentity;
    }

    @Override
    public void add(final KeyValueStore store) {
        String serialNumber = deviceIdentity.getDeviceIdentifier();
        // TextUtils.isEmpty covers both null and empty strings. A value of only spaces still
        // passes this check and is stored as an empty string after trim().
        if (!TextUtils.isEmpty(serialNumber)) {
            store.putString(SERIAL_NUMBER_ATTRIBUTE, serialNumber.trim());
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
