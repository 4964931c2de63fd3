/*
 * Reads the lock screen message from settings storage under the LockscreenString name and Message
 * key.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class LockscreenStringProvider {

    static final String NAME = "LockscreenString";
    static final SettingsKey KEY = SettingsKey.forNameAndKey(NAME, "Message");

    private final SettingsStorage settingsStore;

    @Inject
    public LockscreenStringProvider(final SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    public String getLockScreenString(){
        // An unset message yields an empty string rather than an absent value.
        return settingsStore.getValue(KEY).getString().or("");
    }

}
