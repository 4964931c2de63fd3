/*
 * Static helpers that list installed packages without throwing on a failed query. With non-zero
 * flags, each package from the plain listing is queried again with those flags.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

public final class PackageManagerHelper {
    private PackageManagerHelper() {
    }

    /**
     * Queries with flags 0; a RuntimeException is logged and turned into an empty list.
     */
    public static List<PackageInfo> getInstalledPackages(PackageManager manager, Logger logger) {
        List<PackageInfo> packageInfoList;

        // a failing package manager query yields an empty list instead of an exception
        try {
            packageInfoList = manager.getInstalledPackages(0);
        } catch (RuntimeException e) {
            logger.error("Exception:", e);
            // This empty list can't be added to, so callers must not modify the result.
            packageInfoList = Collections.emptyList();
        }
        return packageInfoList;
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager manager, Logger logger, int flags) {
        List<PackageInfo> packageInfoList;
        // Zero flags need no second pass, so the plain listing is returned.
        if (flags == 0) {
            packageInfoList = getInstalledPackages(manager, logger);
        } else {
            List<PackageInfo> lightPackageInfoList = getInstalledPackages(manager, logger);
            packageInfoList = new ArrayList();

            // One getPackageInfo call per package; a package removed between the listing and this
            // call raises NameNotFoundException and is logged and left out.
            for (PackageInfo lightPackageInfo : lightPackageInfoList) {
                try {
                    PackageInfo packageInfo = manager.getPackageInfo(lightPackageInfo.packageName, flags);
                    packageInfoList.add(packageInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    logger.error("packageinfo: exception", e);
                }
            }

        }

        return packageInfoList;
    }
}
