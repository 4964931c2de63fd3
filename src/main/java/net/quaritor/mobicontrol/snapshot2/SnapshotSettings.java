package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * The credentials of a directory request: the device's UUID from the settings, as sent in the
 * snapshot.
 */
public class SnapshotSettings implements Credentials {
    private final SettingsStorage settingsStorage;

    @Inject
    public SnapshotSettings(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public String getToken() {
        // Read on every call, so a changed UUID shows at once. A missing value gives an empty
        // token, never null.
        return settingsStorage.getValue(AgentConstants.UUID_SETTING).getString().or("");
    }
}
