/*
 * Snapshot item that packs the agent's major and minor version into one number and stores it as a
 * decimal string under Version, for partial snapshots as well as full ones.
 */
package net.quaritor.mobicontrol.snapshot3;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Provides Agent version
 */
public class VersionSnapshot implements SnapshotItem {

    public static final String VERSION_KEY = "Version";

    /**
     * The major version is placed above the low 8 bits, leaving the low byte for the minor
     * version.
     */
    private static final int VERSION_SHIFT = 8;

    private final AgentVersion systemInfo;

    @Inject
    public VersionSnapshot(final AgentVersion systemInfo) {
        this.systemInfo = systemInfo;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public void add(final KeyValueStore store) {
        store.putString(VERSION_KEY, computeVersion());
    }

    private String computeVersion() {
         // Shift binds tighter than bitwise or, so this is (major << 8) | minor; major 13 and
         // minor 2 give 3328 + 2 = 3330. The minor version must stay below 256 to be recoverable
         // from the low byte.
         return String.valueOf(systemInfo.getMajorVersion() << VERSION_SHIFT | systemInfo.getMinorVersion());
    }
}
