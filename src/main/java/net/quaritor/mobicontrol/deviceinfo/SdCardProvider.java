/*
 * Resolves "sdcard" to the SD card path from the device environment, looked up again on each
 * expansion.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

class SdCardProvider extends SubstitutionVariable {
	private final DeviceEnvironment environment;
	
	@Inject
	SdCardProvider(final DeviceEnvironment environment) {
		super("sdcard");
		this.environment = environment;
	}

	@Override
	public String getValue() {
		return environment.getSdCardPath();
	}
}
