/*
 * Builds the bus message that announces an agent upgrade: a Message2 with a fixed action string
 * and a Bundle carrying the stored and current version ints.
 */
package net.quaritor.mobicontrol.device;

import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message2;

/**
 * System message related to agent updates.
 */
public final class AgentUpgradeMessages {
    /**
     * Receivers read the two ints back from the Bundle under these keys.
     */
    public static final String STORED_VERSION_KEY="storedVersion";
    public static final String CURRENT_VERSION_KEY="currentVersion";

    private AgentUpgradeMessages(){
    }

    public static Message2 createUpgradeMessage(final int storedVersion, final int currentVersion) {
        final Bundle bundle = new Bundle();
        bundle.putInt(STORED_VERSION_KEY, storedVersion);
        bundle.putInt(CURRENT_VERSION_KEY, currentVersion);
        return new Message2("net.quaritor.mobicontrol.AGENT_UPGRADED", null, bundle);
    }
}
