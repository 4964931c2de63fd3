/*
 * Resolves "tmp" to the temporary directory path from the device environment, fetched again each
 * time it is expanded.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

class TmpDirProvider extends SubstitutionVariable {
	private final DeviceEnvironment environment;
	
	@Inject
	TmpDirProvider(final DeviceEnvironment environment) {
		super("tmp");
		this.environment = environment;
	}

	@Override
	public String getValue() {
		return environment.getTmpDirPath();
	}
}
