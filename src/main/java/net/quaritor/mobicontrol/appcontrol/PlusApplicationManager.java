/*
 * Manages applications on Plus devices by handing data wiping and running checks to an activity
 * manager adapter, and turns any exception from it into a logged false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.ActivityManagerAdapter;
import net.quaritor.mobicontrol.logging.Logger;

public class PlusApplicationManager extends BaseApplicationManager {

    private final ActivityManagerAdapter activityManager;

    @Inject
    public PlusApplicationManager(final Context context, final Logger logger, final ActivityManagerAdapter activityManager) {
        super(context, logger);
        this.activityManager = activityManager;
    }

    @Override
    public boolean wipeApplicationData(String packageName) {
        boolean retVal =false;
        try {
            // False is returned both when the adapter reports failure and when it throws.
            retVal = activityManager.wipeApplicationData(packageName);
        } catch (Exception e) {
            getLogger().error("wipeApplicationData failed", e);
        }
        return retVal;
    }

    @Override
    public boolean isApplicationRunning(String packageName) {
        boolean retVal =false;
        try {
            retVal = activityManager.getApplicationIsRunning(packageName);
        } catch (Exception e) {
            getLogger().error("isApplicationRunning failed", e);
        }
        return retVal;
    }

    @Override
    public ApplicationInfo createApplicationInfo(PackageInfo packageInfo) {
        // The running flag comes from isApplicationRunning, so an adapter failure shows the app as
        // not running. The enabled flag is read straight from the package's application info.
        return new ApplicationInfo(getAndroidPackageManager(), packageInfo, isApplicationRunning(packageInfo.packageName), packageInfo.applicationInfo.enabled);
    }

    @Override
    public boolean removeManagedInfoForApplication(String packageName) {
        // Always false; no managed information is removed for any package.
        return false;
    }

}
