package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Service for package files.
 */
public interface PackageInstallationService {

    /**
     * Returns the current installed version of package.
     *
     * @param path full file path
     * @return current version
     * @throws MobiControlException on failure
     */
    int getInstalledVersion(String path) throws MobiControlException;

    /**
     * Reports the status of given descriptor.
     *
     * @param descriptor package descriptor
     */
    void reportStatus(PackageDescriptor descriptor);

    /**
     * Returns the status of the package.
     *
     * @param path full file path
     * @return status result
     * @throws MobiControlException on failure
     */
    int getStatus(String path) throws MobiControlException;

    /**
     * Handles the package file.
     *
     * @param path full file path
     * @return status result
     * @throws MobiControlException on failure
     */
    int install(String path) throws MobiControlException;

}
