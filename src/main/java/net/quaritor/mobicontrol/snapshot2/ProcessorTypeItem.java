/*
 * Writes the string form of HardwareInfo.getDefaultNetworkType, made with String.valueOf, under
 * ProcessorType with no empty check; partial snapshots skip this item.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class ProcessorTypeItem implements SnapshotItem {
    public static final String KEY = "ProcessorType";

    private final HardwareInfo cpuInfo;

    @Inject
    public ProcessorTypeItem(final HardwareInfo cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putString(KEY, String.valueOf(cpuInfo.getDefaultNetworkType()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
