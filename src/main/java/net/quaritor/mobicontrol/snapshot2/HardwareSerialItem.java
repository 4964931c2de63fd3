/*
 * Reads the ro.serialno system property through SystemProperties and stores it under
 * HardwareSerial. When the property is null or empty the key is left out, and partial snapshots
 * skip this item.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.SystemProperties;

public class HardwareSerialItem implements SnapshotItem {
    public static final String KEY = "HardwareSerial";

    @Override
    public void add(KeyValueStore keyValueStore) {
        String serial = SystemProperties.get("ro.serialno");
        if(!TextUtils.isEmpty(serial)) {
            keyValueStore.putString(KEY, serial);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
