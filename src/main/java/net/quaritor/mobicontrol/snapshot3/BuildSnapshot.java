/*
 * Snapshot item that writes the agent build number as a decimal string under the key Build, and
 * asks to be included in partial snapshots as well as full ones.
 */
package net.quaritor.mobicontrol.snapshot3;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Returns Agent build number
 */

public class BuildSnapshot implements SnapshotItem {

    public static final String BUILD_KEY = "Build";

    private final AgentVersion systemInfo;

    @Inject
    public BuildSnapshot(final AgentVersion systemInfo) {
        this.systemInfo = systemInfo;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    @Override
    public void add(final KeyValueStore statusBundle) {
        // String.valueOf gives the plain decimal form, so build 4512 is stored as "4512".
        statusBundle.putString(BUILD_KEY, String.valueOf(systemInfo.getBuildNumber()));
    }
}
