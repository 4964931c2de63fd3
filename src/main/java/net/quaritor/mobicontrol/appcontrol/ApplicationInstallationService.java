/*
 * Facade for installing, uninstalling, checking and updating apps. Each call goes to the injected
 * device-wide manager or, when given a container id, to the ApplicationInstallationManager that
 * the PolicyManager supplies for that container. RuntimeExceptions from the managers and
 * PolicyException from the lookup all become ApplicationServiceException, so callers handle one
 * checked type. A false result from a manager is returned unchanged and is not treated as an
 * error. Updating exists only in the container form.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyException;
import net.quaritor.mobicontrol.container.PolicyManager;

import org.jetbrains.annotations.NotNull;

public class ApplicationInstallationService {
    private final ApplicationInstallationManager applicationInstallationManager;
    private final PolicyManager containerManager;

    @Inject
    public ApplicationInstallationService(
            @NotNull PolicyManager containerManager,
            @NotNull ApplicationInstallationManager applicationInstallationManager) {
        this.applicationInstallationManager = applicationInstallationManager;
        this.containerManager = containerManager;
    }

    public boolean installApplication(String pathToApk, StorageType storageType) throws ApplicationServiceException {
        try {
            // Only unchecked exceptions are wrapped here. The manager methods declare no checked
            // exceptions.
            return applicationInstallationManager.installApplication(pathToApk, storageType);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean installApplication(String containerId, String pathToApk, StorageType storageType) throws ApplicationServiceException {
        try {
            // The container's manager is looked up again on every call, with no caching. A lookup
            // failure already arrives as ApplicationServiceException, and the RuntimeException
            // catch here does not wrap it a second time.
            return getAppInstallManagerForContainer(containerId).installApplication(pathToApk, storageType);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean uninstallApplication(String packageName) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.uninstallApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean uninstallApplication(String containerId, String packageName) throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId).uninstallApplication(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean isApplicationInstalled(String packageName) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.isApplicationInstalled(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    public boolean isApplicationInstalled(String containerId, String packageName) throws ApplicationServiceException {
        try {
            return getAppInstallManagerForContainer(containerId).isApplicationInstalled(packageName);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    /**
     * Updates application on device.
     * @param containerId container to update the application in
     * @param apkFilePath to update
     * @return true if update was successful, otherwise false
     * @throws ApplicationServiceException if any error occurred
     */
    public boolean updateApplication(String containerId, String apkFilePath) throws ApplicationServiceException {
        try {
            // A false result means the manager reported the update as unsuccessful. It is passed
            // through rather than raised as an exception.
            return getAppInstallManagerForContainer(containerId).updateApplication(apkFilePath);
        } catch (RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    /**
     * A container that cannot supply this policy surfaces as ApplicationServiceException rather
     * than PolicyException.
     */
    private ApplicationInstallationManager getAppInstallManagerForContainer(String containerId) throws ApplicationServiceException {
        try {
            // Container.of builds the container from the raw id, and getPolicy resolves the
            // manager for it. The PolicyException caught below is the container package's type,
            // imported at the top.
            return containerManager.getPolicy(Container.of(containerId), ApplicationInstallationManager.class);
        } catch (PolicyException exception) {
            throw new ApplicationServiceException(exception);
        }
    }
}
