/*
 * Singleton provider that always reports the device as a Phone.
 */
package net.quaritor.mobicontrol.device;

import javax.inject.Singleton;

@Singleton
public class PhoneDeviceType implements DeviceTypeProvider {
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.Phone;
    }
}
