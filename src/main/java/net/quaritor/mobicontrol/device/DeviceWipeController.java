package net.quaritor.mobicontrol.device;

/**
 * Wipe of the device, alone or with its external storage.
 */
public interface DeviceWipeController {
    void wipe();
    /**
     * Also erases external storage, not only the device's own data.
     */
    void wipeWithExternalStorage();
}
