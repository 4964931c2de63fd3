/*
 * Extends the V1 manager with stopping applications and reporting resource use.
 * getRunningApplications takes running package names from ApplicationInfoHelper and asks the
 * policy for each one's name and memory. It gets CPU use from a single list fetched up front.
 * getRunningApplicationDetails joins the policy's cache, code and data sizes, CPU and memory
 * figures with the tasks and services reported by the helper.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.AppInfo;
import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoHelper;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationResourcesUsageInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationSizeInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.logging.Logger;

public class MdmV2ApplicationManager extends MdmV1ApplicationManager implements ApplicationRunManager, ApplicationInfoManager {
    private final ApplicationInfoHelper applicationInfoHelper;

    @Inject
    public MdmV2ApplicationManager(Context context, ApplicationPolicy applicationPolicy, ApplicationInfoHelper applicationInfoHelper,
                                   final ApplicationInstallationInfoManager applicationInstallationInfoManager, final Logger logger) {
        super(context, applicationPolicy, applicationInstallationInfoManager, logger);
        this.applicationInfoHelper = applicationInfoHelper;
    }

    @Override
    public boolean stopApplication(String packageName) {
        // The policy's result is returned as is.
        return getApplicationPolicy().stopApp(packageName);
    }

    @Override
    public List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException {
        List<RunningApplicationInfo> result = new ArrayList<>();

        List<String> runningApplicationsPackages = applicationInfoHelper.getRunningApplicationsPackages();

        // CPU usage of all applications is fetched once and then looked up per package
        List<AppInfo> lowCpuUsageApps = getApplicationPolicy().getMostCpuUsageApps(0, true);

        // Any exception from the per-package calls is wrapped in ActivityManagerException and the
        // partial list is dropped; the two calls before this block are outside it, so their
        // exceptions propagate unwrapped.
        try {
            for (String appPackage : runningApplicationsPackages) {
                // Despite its name, this variable holds the name returned by getApplicationName
                // for the package.
                String applicationPolicy = getApplicationPolicy().getApplicationName(appPackage);
                long memUsage = getApplicationPolicy().getApplicationMemoryUsage(appPackage);
                int cpuUsage = findApplicationCPUUsage(lowCpuUsageApps, appPackage);
                // CPU usage is narrowed to a byte, so a value above 127 wraps: 200 becomes -56.
                result.add(new RunningApplicationInfo(appPackage, applicationPolicy,  new ApplicationResourcesUsageInfo((byte) cpuUsage, memUsage)));
            }

            return result;
        } catch (Exception e) {
            throw new ActivityManagerException(e);
        }
    }

    /**
     * Linear, case-insensitive search of the CPU list; a package missing from it gets 0, and a
     * found value is cast to int.
     */
    private static int findApplicationCPUUsage(Collection<AppInfo> appInfos, String packageName) {
        for (AppInfo appInfo : appInfos) {
            if (packageName.equalsIgnoreCase(appInfo.mPackageName)) {
                return (int) appInfo.mUsage;
            }
        }
        return 0;
    }

    @Override
    public RunningApplicationDetails getRunningApplicationDetails(String packageName) throws ActivityManagerException {
        long cacheSize = getApplicationPolicy().getApplicationCacheSize(packageName);
        long codeSize = getApplicationPolicy().getApplicationCodeSize(packageName);
        long dataSize = getApplicationPolicy().getApplicationDataSize(packageName);
        ApplicationSizeInfo sizeInfo = new ApplicationSizeInfo(cacheSize, codeSize, dataSize);

        // Casting to byte before widening to long keeps the value within -128 to 127, matching the
        // byte the usage info takes.
        long cpuUsage = (byte) getApplicationPolicy().getApplicationCpuUsage(packageName);
        long memUsage = getApplicationPolicy().getApplicationMemoryUsage(packageName);
        ApplicationResourcesUsageInfo resourcesUsageInfo = new ApplicationResourcesUsageInfo((byte) cpuUsage, memUsage);

        return new RunningApplicationDetails(sizeInfo, resourcesUsageInfo, applicationInfoHelper.getRunningTasks(packageName),
                applicationInfoHelper.getRunningServices(packageName));
    }
}
