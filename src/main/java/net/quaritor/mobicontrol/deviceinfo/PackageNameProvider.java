/*
 * Resolves "pkg" to the package name reported by the device environment, read afresh on each
 * expansion.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

class PackageNameProvider extends SubstitutionVariable {
	private final DeviceEnvironment environment;
	
	@Inject
	PackageNameProvider(final DeviceEnvironment environment) {
		super("pkg");
		this.environment = environment;
	}

	@Override
	public String getValue() {
		return environment.getPackageName();
	}
}
