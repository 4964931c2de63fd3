/*
 * Package manager operations that take a package name and report an int result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

/**
 * Common interface for different package manager implementations.
 */
public interface PackageManagerAdapter {
    /**
     * Implementations may wait, hence InterruptedException, and may fail remotely with
     * RemoteException.
     */
    int installApplication(String packageName, InstallFlags installFlags) throws RemoteException, InterruptedException;

    int uninstallApplication(String packageName) throws RemoteException, InterruptedException;
}
