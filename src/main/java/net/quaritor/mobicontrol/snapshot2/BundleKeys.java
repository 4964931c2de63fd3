package net.quaritor.mobicontrol.snapshot2;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsKey;

/**
 * Settings keys that are carried in the connection-info bundle or dropped with the enrollment
 * data.
 */
public final class BundleKeys {
    /**
     * The internal (debug) mode chosen at enrollment; the same key AgentManager writes.
     */
    public static final SettingsKey DEBUG_MODE_SETTING = SettingsKey.forNameAndKey("Logging", AgentConstants.INTERNAL_MODE_KEY);

    /**
     * The connection mode, exported and imported with the other connection settings.
     */
    public static final SettingsKey CONNECTION_INFO_SETTING = SettingsKey.parse(AgentConstants.COMM_CONN_MODE_KEY);

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private BundleKeys() {
    }
}
