/*
 * Resolves "shareddata" to the shared data path given by the device environment, read on each call
 * to getValue.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

class SharedDataProvider extends SubstitutionVariable {
	private final DeviceEnvironment environment;
	
	@Inject
	SharedDataProvider(final DeviceEnvironment environment) {
		super("shareddata");
		this.environment = environment;
	}

	@Override
	public String getValue() {
		return environment.getSharedDataPath();
	}
}
