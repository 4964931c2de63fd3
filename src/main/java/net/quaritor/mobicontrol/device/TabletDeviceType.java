/*
 * Singleton provider that always reports the device as a Tablet.
 */
package net.quaritor.mobicontrol.device;

import javax.inject.Singleton;

@Singleton
public class TabletDeviceType implements DeviceTypeProvider {
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.Tablet;
    }
}
