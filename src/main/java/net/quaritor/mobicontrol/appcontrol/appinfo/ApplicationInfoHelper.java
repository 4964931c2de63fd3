package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

/**
 * Helper class used to get information from the ActivityManager.
 */
public class ApplicationInfoHelper {
    // The maximum number of tasks we could get.
    private final static int MAX_RUNNING_TASKS = 100;
    // The maximum number of running services we could get.
    private final static int MAX_RUNNING_SERVICES = 100;

    private final ActivityManager activityManager;

    @Inject
    public ApplicationInfoHelper(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    protected ActivityManager getActivityManager() {
        return activityManager;
    }

    /**
     * Get the list of packages of applications that have running services or tasks at the time of the call.
     * @return List of the package names without duplicates.
     */
    public List<String> getRunningApplicationsPackages() {
        // Service packages are collected first, then task packages, so a package with both appears
        // twice in this list until the set below removes it.
        List<String> packages = new ArrayList<String>();
        ActivityManager am = getActivityManager();

        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(MAX_RUNNING_SERVICES);
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            packages.add(service.service.getPackageName());
        }

        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(MAX_RUNNING_TASKS);
        for (ActivityManager.RunningTaskInfo task : runningTasks) {
            packages.add(task.baseActivity.getPackageName());
        }

        // Going through a HashSet drops duplicates but also the collection order, so callers get
        // the packages in no particular order.
        HashSet<String> packages2set = new HashSet<String>(packages); // Clear duplicates.
        return new ArrayList<String>(packages2set);
    }

    /**
     * Get the information about the running tasks of the particular package.
     * @param pkg Name of the package.
     */
    public List<RunningTaskInfo> getRunningTasks(String pkg){
        List<RunningTaskInfo> tasks = new ArrayList<RunningTaskInfo>();
        ActivityManager am = getActivityManager();
        // Only the first MAX_RUNNING_TASKS tasks reported are inspected; later ones are never
        // matched.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(MAX_RUNNING_TASKS);
        for (ActivityManager.RunningTaskInfo task : runningTasks){
            // Exact, case-sensitive match on the base activity's package; a null pkg throws
            // NullPointerException.
            if (pkg.equals(task.baseActivity.getPackageName())) {
                tasks.add(new RunningTaskInfo(task));
            }
        }
        return tasks;
    }

    /**
     * Get the information about the running services of the particular package.
     * @param pkg Name of the package.
     */
    public List<RunningServiceInfo> getRunningServices(String pkg){
        List<RunningServiceInfo> services = new ArrayList<RunningServiceInfo>();
        ActivityManager am = getActivityManager();
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(MAX_RUNNING_SERVICES);
        for (ActivityManager.RunningServiceInfo service : runningServices){
            // Exact, case-sensitive match on the service's package; a null pkg throws
            // NullPointerException.
            if (pkg.equals(service.service.getPackageName())) {
                services.add(new RunningServiceInfo(service));
            }
        }
        return services;
    }
}
