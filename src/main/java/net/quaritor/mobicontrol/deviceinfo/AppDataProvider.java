/*
 * Supplies the "appdata" substitution variable by reading the application data path from the
 * injected device environment on every call.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

public class AppDataProvider extends SubstitutionVariable {
	private final DeviceEnvironment environment;
	
	@Inject
	AppDataProvider(final DeviceEnvironment environment) {
		super("appdata");
		this.environment = environment;
	}

	@Override
	public String getValue() {
		return environment.getAppDataPath();
	}
}
