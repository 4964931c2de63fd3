/*
 * Reports which DeviceType applies, as fixed by the bound implementation.
 */
package net.quaritor.mobicontrol.device;

public interface DeviceTypeProvider {

    DeviceType getDeviceType();
}
