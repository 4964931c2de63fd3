/*
 * Writes an int fixed at injection time under OSType. The constructor takes the Integer bound with
 * ParameterBindingAnnotation, which ScheduleModule binds to 800. The item is needed for partial
 * snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceid.ParameterBindingAnnotation;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class OsTypeItem implements SnapshotItem {
    public static final String KEY = "OSType";
    private final int osType;

    @Inject
    public OsTypeItem(@ParameterBindingAnnotation int osType) {
        this.osType = osType;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putInt(KEY, this.osType);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
