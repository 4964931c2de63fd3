/*
 * Turns launch blocking on or off for each package in an ApplicationList by calling
 * ApplicationControlManager once per package, in list order. Both methods log begin and end
 * markers and convert ApplicationControlManagerException into ApplicationBlacklistManagerException
 * with the original as its cause; the class keeps no state of its own between calls.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Applications manager, which coordinate blacklist applications on the device.
 */
public class ApplicationBlackListManager {

    private final ApplicationControlManager applicationControlManager;
    private final Logger logger;

    @Inject
    public ApplicationBlackListManager(@NotNull final ApplicationControlManager applicationControlManager,
                                       @NotNull final Logger logger) {
        this.applicationControlManager = applicationControlManager;
        this.logger = logger;
    }

    /**
     * Applies and enforces blacklist applications.
     *
     * @param blacklistedApplications Applications configuration.
     * @throws ApplicationBlacklistManagerException in case of any internal error.
     */
    public void applyBlacklist(@NotNull final ApplicationList blacklistedApplications)
            throws ApplicationBlacklistManagerException {

        // An empty list makes no control calls but still logs both markers.
        logger.debugFormat("[%s][applyBlacklist] - begin", getClass().getName());
        try {
            // Stops at the first failing package: packages before it stay disabled, later ones are
            // not attempted, and the end marker is not logged.
            for (String packageName : blacklistedApplications.getPackageNames()) {
                applicationControlManager.disableApplicationLaunch(packageName);
            }
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
        }
        logger.debugFormat("[%s][applyBlacklist] - end", getClass().getName());
    }

    /**
     * Removes blacklist for specific application(s).
     *
     * @param blacklistedApplications Blacklisted applications configuration.
     * @throws ApplicationBlacklistManagerException in case of any internal error.
     */
    public void removeBlacklist(@NotNull final ApplicationList blacklistedApplications)
            throws ApplicationBlacklistManagerException {
        logger.debugFormat("[%s][removeBlacklist] - begin", getClass().getName());
        try {
            // Same partial-failure rule as applyBlacklist: earlier packages are already
            // re-enabled, later ones keep their current state.
            for (String packageName : blacklistedApplications.getPackageNames()) {
                applicationControlManager.enableApplicationLaunch(packageName);
            }
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationBlacklistManagerException("Failed to remove blacklist", e);
        }
        logger.debugFormat("[%s][removeBlacklist] - end", getClass().getName());

    }

}
