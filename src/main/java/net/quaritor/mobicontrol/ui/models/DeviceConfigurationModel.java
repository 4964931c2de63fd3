package net.quaritor.mobicontrol.ui.models;

/**
 * Configuration model.
 */
public interface DeviceConfigurationModel {

    /**
     * Returns IP address of the device
     *
     * @return ip address
     */
    String getIpAddress();

    /**
     * Returns manufacturer of the device
     *
     * @return manufacturer name
     */
    String getManufacturer();

    /**
     * Returns model of the device
     *
     * @return model
     */
    String getModel();

    /**
     * Returns OS version of the device
     *
     * @return os version
     */
    String getOsVersion();

    /**
     * Returns name of the device
     *
     * @return device name
     */
    String getDeviceName();

    /**
     * Indicates if application is configured
     *
     * @return true if configured
     */
    boolean isConfigured();

    /**
     * Indicates if unenroll is blocked
     *
     * @return true if unenroll is blocked
     */
    boolean isUnenrollBlocked();

    /**
     * Indicates if device administration is active
     *
     * @return true if active
     */
    boolean isAdminActive();

    /**
     * Returns details for product configuration
     *
     * @return configuration details
     */
    String getConfigurationDetails();

    /**
     * Returns agent version
     *
     * @return agent version
     */
    String getAgentVersion();
}
