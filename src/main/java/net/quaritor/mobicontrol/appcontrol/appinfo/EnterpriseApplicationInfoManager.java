/*
 * Gathers running-application data by combining four sources: ApplicationInfoHelper supplies
 * package names, tasks and services, PackageManager supplies display labels,
 * ApplicationProcessStatsManager supplies CPU and RAM usage, and PackageSizeInfoManager supplies
 * storage sizes. Both public methods call update() on the process stats manager before reading
 * usage, because getUsageInfo only reads a map that update fills. The stats manager is shared, so
 * each call refreshes the same map, and entries from earlier updates stay in it.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Class implements all methods used to get running application information.
 */
public class EnterpriseApplicationInfoManager implements ApplicationInfoManager {
    private final PackageManager packageManager;
	private final PackageSizeInfoManager packageSizeInfoManager;
	private final ApplicationProcessStatsManager applicationProcessStatsManager;
	private final ApplicationInfoHelper applicationInfoHelper;
    private final Logger logger;

    @Inject
	public EnterpriseApplicationInfoManager(PackageManager packageManager, PackageSizeInfoManager packageSizeInfoManager,
                                            ApplicationProcessStatsManager applicationProcessStatsManager,
                                            ApplicationInfoHelper applicationInfoHelper, Logger logger
                                            ){
        this.packageManager = packageManager;
        this.packageSizeInfoManager = packageSizeInfoManager;
        this.applicationProcessStatsManager = applicationProcessStatsManager;
        this.applicationInfoHelper = applicationInfoHelper;
        this.logger = logger;
    }

    /**
     * Returns null instead of throwing when the package cannot be found, for example one that was
     * uninstalled between listing and lookup; the failure is only logged as a warning.
     */
    private ApplicationInfo getApplicationInfo(String pkg){
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) { // Caught and logged here, so that the callers
            // do not need to handle it.
            logger.warning("Failed to retrieve application info for " + pkg, e);
        }
        return info;
    }

    /**
     * Yields null whenever getApplicationInfo returned null; RunningApplicationInfo later writes a
     * null name as an empty string, so a missing label does not stop the listing.
     */
    private String getApplicationName(String pkg){
        String name = null;
        ApplicationInfo info = getApplicationInfo(pkg);
        if (info != null) {
            name = info.loadLabel(packageManager).toString();
        }
        return name;
    }

    /**
     * Method to get information about all running applications.
     */
	@Override
	public List<RunningApplicationInfo> getRunningApplications(){
        List<RunningApplicationInfo> list = new ArrayList<RunningApplicationInfo>();
        List<String> pkgs = applicationInfoHelper.getRunningApplicationsPackages();
        // Must run before the loop's getUsageInfo calls. The map is keyed by lower-cased process
        // name and looked up by lower-cased package name, so a package with no process of the same
        // name gets CPU INVALID_CPU_USAGE_VALUE (0) and RAM 0.
        applicationProcessStatsManager.update();
        for (String pkg : pkgs) {
            String name = getApplicationName(pkg);
            ApplicationResourcesUsageInfo appUsage = applicationProcessStatsManager.getUsageInfo(pkg);
            list.add(new RunningApplicationInfo(pkg, name, appUsage));
        }

        return list;
    }

    @Override
    public RunningApplicationDetails getRunningApplicationDetails(String pkg)
            throws ActivityManagerException {
        // Can be null when the size manager receives no callback within its timeout.
        ApplicationSizeInfo sizeInfo = packageSizeInfoManager.getPackageInfo(pkg); // Get storage usage info
        // Refreshes the shared stats just before this single lookup, for the same reason as in
        // getRunningApplications.
        applicationProcessStatsManager.update();
        ApplicationResourcesUsageInfo resourcesUsageInfo = applicationProcessStatsManager.getUsageInfo(pkg);
        // Tasks and services come from two separate ActivityManager queries, so they are two
        // snapshots taken one after the other.
        List<RunningTaskInfo> tasks = applicationInfoHelper.getRunningTasks(pkg);
        List<RunningServiceInfo> services = applicationInfoHelper.getRunningServices(pkg);
        return new RunningApplicationDetails(sizeInfo, resourcesUsageInfo, tasks, services);
    }
}
