/*
 * Resolves "imei" to the value from the hardware info service on each expansion; the class is
 * package-private and is bound by the macro module in this package.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;

class ImeiProvider extends SubstitutionVariable {

    private final HardwareInfo hardwareInfo;

    @Inject
	public ImeiProvider(final HardwareInfo hardwareInfo) {
        super("imei");
        this.hardwareInfo = hardwareInfo;
	}

	@Override
	public String getValue() {
        return hardwareInfo.getImei();
	}
}
