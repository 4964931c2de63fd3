/*
 * Resolves "serialnum" to the identifier from the hardware info service's getDeviceId3, looked up
 * on every expansion without caching.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;

class SerialNumberProvider extends SubstitutionVariable {
    private final HardwareInfo hardwareInfo;

    @Inject
    public SerialNumberProvider(final HardwareInfo hardwareInfo) {
        super("serialnum");
        this.hardwareInfo = hardwareInfo;
    }

    @Override
    public String getValue() {
        return hardwareInfo.getDeviceId3();
    }
}
