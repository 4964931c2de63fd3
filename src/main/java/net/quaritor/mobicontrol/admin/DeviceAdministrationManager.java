package net.quaritor.mobicontrol.admin;

/**
 * This is used to talk to Device Administration manager. Can be implemented for a manufacturer specific implementation.
 */
public interface DeviceAdministrationManager {

    /**
     * Disable the admin.
     */
    void disableAdmin();

    /**
     * Is admin active.
     * 
     * @return true if active, false otherwise.
     */
    boolean isAdminActive();

    /**
     * Is device rooted.
     * 
     * @return true if rooted, false otherwise.
     */
    boolean isDeviceRooted();

}
