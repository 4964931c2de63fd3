/*
 * Package-private contract for installing, uninstalling, checking and updating APKs, each call
 * reporting its outcome as a boolean.
 */
package net.quaritor.mobicontrol.appcontrol;

interface ApplicationInstallationManager {

    boolean installApplication(String pathToApk, StorageType storageType);

    boolean uninstallApplication(String packageName);

    boolean isApplicationInstalled(String packageName);

    boolean updateApplication(String apkFilePath);
}
