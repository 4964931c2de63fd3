/*
 * Installs APKs through an Android PackageInstaller session and uninstalls through
 * PackageManager.deletePackage, turning both asynchronous platform calls into blocking calls that
 * return a result code. An install registers a broadcast receiver for a per-file action, streams
 * the file into a session, and commits it with a PendingIntent for that action. It then waits on a
 * PackageInstallObserver until the receiver has fed it a result. An uninstall waits the same way
 * on a PackageDeleteObserver handed straight to deletePackage, so both calls block the calling
 * thread until their observer has a result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageInstallObserver;

/**
 * Platform-specific actual implementation of {@link PackageManagerAdapter} when no vendor extensions are available.
 * 
 */
public class GenericPackageManagerAdapter implements PackageManagerAdapter {
    
    /**
     * The APK file name is appended to this prefix: path /sdcard/app.apk gives action
     * net.quaritor.mobicontrol.INSTALL_RESULT.app.apk, so installs of differently named files
     * listen for different actions.
     */
    private static final String INSTALL_RESULT_ACTION = "net.quaritor.mobicontrol.INSTALL_RESULT.";
    /**
     * Any installer status other than STATUS_SUCCESS is mapped to INSTALL_FAILED_INTERNAL_ERROR,
     * so the caller sees only these two codes from the receiver.
     */
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;
    /**
     * Copy buffer for writeApk: 64 * 1024 = 65536 bytes per read.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final Context context;
    private final PackageManager packageManager;
    
    @Inject
    public GenericPackageManagerAdapter(final Context context) {
        this.context = context;
        packageManager =  context.getPackageManager();
    }

    /**
     * Installs through a package installer session: the APK is written into the session and its
     * commit result comes back as a broadcast to the observer. The result follows the old install
     * codes: 1 on success, a negative code on failure.
     */
    @Override
    public int installApplication(final String path, final InstallFlags flags) throws RemoteException, InterruptedException {

        // The observer carries the result from the receiver's thread to this one and is also the
        // monitor the wait below uses.
        final PackageInstallObserver packageInstallObserver = new PackageInstallObserver();
        final File apkFile = new File(path);
        final PackageInstaller installer = packageManager.getPackageInstaller();
        // Existing installations are always replaced by a full install session.
        final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        // Any other flag value, including null, leaves the session's default install location.
        if (flags == InstallFlags.INSTALL_EXTERNAL) {
            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        } else if (flags == InstallFlags.INSTALL_INTERNAL) {
            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        }
        final String action = INSTALL_RESULT_ACTION + apkFile.getName();
        final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                // A missing status extra defaults to STATUS_FAILURE, so an intent without it
                // counts as a failed install.
                final int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                packageInstallObserver.packageInstalled(intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME),
                        status == PackageInstaller.STATUS_SUCCESS ? INSTALL_SUCCEEDED : INSTALL_FAILED_INTERNAL_ERROR);
            }
        };
        // The receiver is registered before the session is committed so an early result is not
        // missed; the finally block unregisters it on every exit, including exceptions and
        // interruption.
        context.registerReceiver(resultReceiver, new IntentFilter(action));
        try {
            final int sessionId;
            final PackageInstaller.Session session;
            try {
                sessionId = installer.createSession(params);
                session = installer.openSession(sessionId);
                // An IOException from creating, opening or writing the session is rethrown as a
                // RemoteException carrying only its message, and the receiver is still
                // unregistered.
                writeApk(session, apkFile);
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
            // Using sessionId as the request code gives each session its own PendingIntent;
            // setPackage limits the result broadcast to this app.
            final PendingIntent resultIntent = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            // The commit is asynchronous; the receiver gets the result on another thread.
            session.commit(resultIntent.getIntentSender());
            // Closing releases this handle after commit; the result is delivered through
            // resultIntent, not through the session.
            session.close();

            // The while loop re-checks hasResult after each wake-up, so a spurious wake-up does
            // not end the wait; an interrupt throws InterruptedException out after the finally
            // block runs.
            synchronized (packageInstallObserver) {
                while (!packageInstallObserver.hasResult()) {
                    packageInstallObserver.wait();
                }
            }
        } finally {
            context.unregisterReceiver(resultReceiver);
        }

        // The value comes from the observer, which got INSTALL_SUCCEEDED or
        // INSTALL_FAILED_INTERNAL_ERROR from the receiver.
        return packageInstallObserver.getOperationResult();
    }

    /**
     * Streams the whole file into a session entry named after the file, declaring its full length
     * up front; a missing file fails in FileInputStream with an IOException before the session
     * stream is opened.
     */
    private static void writeApk(final PackageInstaller.Session session, final File apkFile) throws IOException {
        final InputStream in = new FileInputStream(apkFile);
        try {
            final OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length());
            try {
                final byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // fsync makes the session commit the written bytes to storage before the stream is
                // closed and the session committed.
                session.fsync(out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public int uninstallApplication(final String packageName) throws RemoteException, InterruptedException {
        // Flags 0 requests a plain delete with no extra delete options.
        return uninstallApplication(packageName, 0);
    }

    private int uninstallApplication(final String packageName, final int flags) throws RemoteException, InterruptedException {
        final PackageDeleteObserver packageDeleteObserver =  new PackageDeleteObserver();

        // Blocks like the install path: waits on the delete observer's monitor until it has a
        // result.
        packageManager.deletePackage(packageName, packageDeleteObserver, flags);

        synchronized (packageDeleteObserver) {
            while (!packageDeleteObserver.hasResult()) {
                packageDeleteObserver.wait();
            }
        }

        return packageDeleteObserver.getOperationResult();
    }
}
