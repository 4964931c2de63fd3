package net.quaritor.mobicontrol.appcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageInstaller;

/**
 * Test support: the system's package installer, as a device answers it. Robolectric's session commit answers
 * with an intent that carries no status (so a caller reads STATUS_FAILURE), and its deletePackage waits for
 * the test; here the system parses the committed APK, installs it and answers with its status and package
 * name, and a deletion is done and answered at once. Use with {@code @Config(shadows = {HostPackageSystem.Session.class,
 * HostPackageSystem.PackageManager.class})}.
 */
public final class HostPackageSystem {

    /** Package names the system installed and uninstalled, in order. */
    public static final List<String> installed = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> uninstalled = Collections.synchronizedList(new ArrayList<String>());

    private HostPackageSystem() {}

    /**
     * Both lists are static and keep entries from earlier tests until this runs.
     */
    public static void reset() {
        installed.clear();
        uninstalled.clear();
    }

    @Implements(value = PackageInstaller.Session.class)
    public static class Session extends ShadowPackageInstaller.ShadowSession {
        /**
         * Every write of the session lands in this one buffer, and the commit treats the whole of
         * it as a single APK.
         */
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
            // The name, offset and length are ignored. Writes are appended in call order, so a
            // session writing several files or out of order gives one concatenated stream.
            return written;
        }

        /**
         * Nothing to flush, since the bytes are already in memory.
         */
        @Implementation
        @Override
        protected void fsync(OutputStream out) {}

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            Context context = RuntimeEnvironment.getApplication();
            // Stays STATUS_FAILURE_INVALID, with a null package name, when the bytes do not parse
            // as an APK.
            int status = PackageInstaller.STATUS_FAILURE_INVALID;
            String name = null;
            try {
                // The archive parser reads from a path, so the buffered bytes go to a temporary
                // file first.
                File apk = File.createTempFile("session", ".apk");
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    written.writeTo(out);
                }
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
                if (info != null) {
                    name = info.packageName;
                    // The package is installed before the answer is sent, so the caller finds it
                    // as soon as it reads the status.
                    shadowOf(context.getPackageManager()).installPackage(info);
                    installed.add(name);
                    status = PackageInstaller.STATUS_SUCCESS;
                }
                // Deleted on both outcomes. An exception thrown earlier leaves the file behind.
                apk.delete();
                statusReceiver.sendIntent(context, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, name), null, null);
            } catch (Exception e) {
                // Rethrown unchecked, so an I/O or send failure fails the test instead of leaving
                // no answer.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * ApplicationPackageManager is hidden from the SDK, hence the class name and isInAndroidSdk =
     * false.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
            int code = -1; // DELETE_FAILED_INTERNAL_ERROR
            try {
                // Throws NameNotFoundException for an unknown package, which skips the delete and
                // keeps the failure code.
                RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(packageName);
                uninstalled.add(packageName);
                code = 1; // DELETE_SUCCEEDED
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // not installed: the system answers with a failure
            }
            try {
                // The observer is called before deletePackage returns, with no step from the test
                // in between.
                observer.packageDeleted(packageName, code);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
