package net.quaritor.mobicontrol.device;

/**
 * Reversible lock state of the device.
 */
public interface DeviceStateController {
    void lock();
    void unlock();
}
