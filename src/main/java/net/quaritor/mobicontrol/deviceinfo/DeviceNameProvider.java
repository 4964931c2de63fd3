/*
 * Resolves the device-name variables to the device name held in settings storage, falling back to
 * an empty string when no string value is stored.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DeviceNameProvider extends SubstitutionVariable {
	/**
	 * Both names go to the superclass constructor as the names of this one variable.
	 */
	public static final String[] NAMES = new String[]{ "mcdevicename", "devicename" };
    private final SettingsStorage settingsStorage;

    @Inject
    public DeviceNameProvider(@NotNull final SettingsStorage settingsStorage) {
        super(NAMES);
        this.settingsStorage = settingsStorage;
    }

    @Override
    public String getValue() {
        return settingsStorage.getValue(AgentConstants.DEVICE_NAME_SETTING).asString().or("");
    }
}
