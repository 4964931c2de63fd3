package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for enabling, disabling and quering the state launch for apps.
 */
public interface ApplicationControlManager {

    /**
     * Disables launch of application for specified package.
     * 
     * @param packageName Name of package.
     * @throws ApplicationControlManagerException in case of failure
     */
    void disableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException;

    /**
     * Enables launch of application for specified package.
     * 
     * @param packageName Name of package.
     * @throws ApplicationControlManagerException in case of failure
     */
    void enableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException;

    /**
     * Checks whether application launch is enabled for specified package
     * 
     * @param packageName name of package
     * @return boolean value
     */
    boolean isApplicationLaunchEnabled(@NotNull String packageName);
}
