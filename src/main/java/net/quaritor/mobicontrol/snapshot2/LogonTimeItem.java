/*
 * Stores the agent start time from AgentManager under LogonTime as the string that String.valueOf
 * produces. The item is needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class LogonTimeItem implements SnapshotItem {
    public static final String KEY = "LogonTime";

    private final AgentManager agentManager;

    @Inject
    LogonTimeItem(final AgentManager agentManager) {
        this.agentManager = agentManager;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        keyValueStore.putString(KEY, String.valueOf(agentManager.getStartTime()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
