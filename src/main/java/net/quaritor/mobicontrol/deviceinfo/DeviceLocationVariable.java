package net.quaritor.mobicontrol.deviceinfo;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Supplies "%mcdevicelocation%" from the stored location setting, prefixed with two backslashes.
 */
public class DeviceLocationVariable extends SubstitutionVariable {
    private final SettingsStorage locationProvider;

    @Inject
    public DeviceLocationVariable(final SettingsStorage locationProvider) {
        super("mcdevicelocation");
        this.locationProvider = locationProvider;
    }

    @Override
    public String getValue() {
        String deviceLocation = locationProvider.getValue(AgentConstants.LOCATION_SETTING).getString().or("");
        if (!TextUtils.isEmpty(deviceLocation)) {
            // substitute quotes the value, so the backslashes go into the text as they are; "a\b"
            // becomes "\\a\b" in the final text.
            deviceLocation = "\\\\" + deviceLocation;
        }
        return deviceLocation;
    }
}
