/*
 * Contract for locking, shutting down and rebooting a device, plus a support check.
 */
package net.quaritor.mobicontrol.device;

public interface DeviceController {

    void lock();

    void shutdown();

    boolean isSupported();

    void reboot(String reason);

}
