/*
 * Stores the location timeout under the timeout key of the Location group, and falls back to 40000
 * whenever no value is stored.
 */
package net.quaritor.mobicontrol.collector;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

public class LocationTimeoutSettings {
    private static final String SETTINGS_GROUP = "Location";
    private static final String TIMEOUT_KEY = "timeout";
    /**
     * Used both when no value is stored and when setTimeout receives null.
     */
    private static final Integer DEFAULT_TIMEOUT = 40000;
    private static final SettingsKey timeoutSetting = SettingsKey.forNameAndKey(SETTINGS_GROUP, TIMEOUT_KEY);


    private final SettingsStorage settings;

    @Inject
    public LocationTimeoutSettings(SettingsStorage settings) {
        this.settings = settings;
    }

    public int getTimeout() {
        return settings.getValue(timeoutSetting).getInteger().or(DEFAULT_TIMEOUT);
    }

    public void setTimeout(Integer timeout) {
        if (timeout == null) {
            timeout = DEFAULT_TIMEOUT;
        }
        settings.putValue(timeoutSetting, SettingsValue.fromInt(timeout));
    }

    public void clearTimeout() {
        // Once the value is removed, getTimeout returns the default of 40000 again.
        settings.removeValue(timeoutSetting);
    }
}
