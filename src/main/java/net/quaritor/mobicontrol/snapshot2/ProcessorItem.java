/*
 * Stores the CPU ABI string from HardwareInfo under Processor. When the string is null or empty
 * the key is omitted rather than stored blank, and partial snapshots do not include this item.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class ProcessorItem implements SnapshotItem {
    public static final String KEY = "Processor";

    private final HardwareInfo cpuInfo;

    @Inject
    public ProcessorItem(HardwareInfo cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        String processorArch = cpuInfo.getCpuAbi();
        if(!TextUtils.isEmpty(processorArch)) {
            keyValueStore.putString(KEY, processorArch);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
