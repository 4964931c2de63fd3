package net.quaritor.mobicontrol.admin;

/**
 * Turns the agent's device admin on without a user prompt.
 */
public interface MdmDeviceAdministrationManager {

    /**
     * Enables the device admin.
     */
    void enableAdmin();

}
