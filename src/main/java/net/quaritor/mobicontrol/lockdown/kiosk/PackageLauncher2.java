/*
 * Launches an app named by a URI: the host is the package, and a non-empty path selects an
 * activity inside it. handleUri turns the two launch failures into toasts, one for package not
 * found and one for activity not found, then rethrows them so callers still see the
 * LockdownException. Launches go through UriLauncher.startIntent, so subclasses choose the intent
 * flags by overriding applyLaunchFlags.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownCauseException;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.lockdown.exceptions.NamedLockdownException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class PackageLauncher2 extends UriLauncher {
    public static final String LAUNCH_ALWAYS = "launchalways";
    private final PackageManager packageManager;

    @Inject
    public PackageLauncher2(Context context, PackageManager packageManager) {
        super(context);
        this.packageManager = packageManager;
    }

    @Override
    public boolean handleUri(Uri uri) throws LockdownException {
        try {
            launchFromUri(uri);
        } catch (NamedLockdownException ex) {
            showToast(getContext().getString(StringResourceIds.str_package_not_found));
            throw ex;
        } catch (LockdownCauseException ex) {
            showToast(getContext().getString(StringResourceIds.str_activity_not_found));
            throw ex;
        }
        return true;
    }

    private void launchFromUri(Uri uri) throws NamedLockdownException, LockdownCauseException {
        String packageName = uri.getHost();
        String activity = uri.getPath();

        Log.d("SOTI", "package: " + packageName + " activity: " + activity);

        // With host com.example.app and no path, the package's own launch intent is used. With
        // path /.Main, the string "com.example.app/.Main" is unflattened into a component, so the
        // path may hold a full class name or a package-relative one.
        if (TextUtils.isEmpty(activity)) {
            launchPackage(packageName);
        } else {
            launchComponent(packageName + activity);
        }
    }

    private void launchComponent(String componentName) throws LockdownCauseException {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(ComponentName.unflattenFromString(componentName));
        try {
            startIntent(i);
        } catch (Exception ex) {
            throw new LockdownCauseException(ex);
        }
    }

    private void launchPackage(String packageName) throws NamedLockdownException {
        try {
            // A package with no launcher entry yields a null intent. applyLaunchFlags then fails
            // on it, and that exception is wrapped with the package name.
            startIntent(packageManager.getLaunchIntentForPackage(packageName));
        } catch (Exception ex) {
            throw new NamedLockdownException(packageName, ex);
        }
    }
}
