/*
 * The two form factors a DeviceTypeProvider can report.
 */
package net.quaritor.mobicontrol.device;

public enum DeviceType {
    Phone, Tablet
}
