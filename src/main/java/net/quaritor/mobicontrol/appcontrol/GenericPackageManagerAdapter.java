package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageInstallObserver;

/**
 * Platform-specific actual implementation of {@link PackageManagerAdapter} when no vendor extensions are available.
 * 
 */
public class GenericPackageManagerAdapter implements PackageManagerAdapter {
    
    private final PackageManager packageManager;
    
    @Inject
    public GenericPackageManagerAdapter(final Context context) {
        packageManager =  context.getPackageManager();
    }

    @Override
    public int installApplication(final String path, final InstallFlags flags) throws RemoteException, InterruptedException {
        
        final PackageInstallObserver packageInstallObserver = new PackageInstallObserver();
        final Uri packageUri = Uri.fromFile(new File(path));
        // Existing installations are always replaced
        final int installFlags = InstallFlags.INSTALL_REPLACE_EXISTING.getFlag() | flags.getFlag();
        // The call is asynchronous; the observer receives the result on another thread.
        packageManager.installPackage(packageUri, packageInstallObserver, installFlags, null);
        
        // The loop guards against spurious wakeups and a result that arrives before wait(); this
        // blocks until the observer reports, with no timeout.
        synchronized (packageInstallObserver) {
            while (!packageInstallObserver.hasResult()) {
                packageInstallObserver.wait();
            }
        }
        
        return packageInstallObserver.getOperationResult();
    }

    @Override
    public int uninstallApplication(final String packageName) throws RemoteException, InterruptedException {
        // A flag value of 0 requests a plain uninstall with no extra delete options.
        return uninstallApplication(packageName, 0);
    }

    private int uninstallApplication(final String packageName, final int flags) throws RemoteException, InterruptedException {
        final PackageDeleteObserver packageDeleteObserver =  new PackageDeleteObserver();

        packageManager.deletePackage(packageName, packageDeleteObserver, flags);

        // Same wait pattern as installation: blocks the caller until the delete observer has a
        // result, with no timeout.
        synchronized (packageDeleteObserver) {
            while (!packageDeleteObserver.hasResult()) {
                packageDeleteObserver.wait();
            }
        }

        return packageDeleteObserver.getOperationResult();
    }
}
