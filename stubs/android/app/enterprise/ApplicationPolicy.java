// Stand-in for the vendor enterprise SDK's application policy (android.app.enterprise.ApplicationPolicy):
// keeps the managed-application records, white/black lists, shortcuts and installation mode the calls set;
// names, sizes and memory come from the host's package and activity managers.
package android.app.enterprise;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class ApplicationPolicy {

    private final EnterpriseDevice device;

    ApplicationPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    private Map<String, ManagedAppInfo> managed() {
        return device.shared("application.managed", new Callable<Map<String, ManagedAppInfo>>() {
            @Override
            public Map<String, ManagedAppInfo> call() {
                return new LinkedHashMap<String, ManagedAppInfo>();
            }
        });
    }

    private Set<String> list(final String name) {
        return device.shared("application." + name, new Callable<Set<String>>() {
            @Override
            public Set<String> call() {
                return new LinkedHashSet<String>();
            }
        });
    }

    private ManagedAppInfo record(final String packageName) {
        synchronized (device) {
            ManagedAppInfo info = managed().get(packageName);
            if (info == null) {
                info = new ManagedAppInfo();
                info.mAppPkg = packageName;
                managed().put(packageName, info);
            }
            return info;
        }
    }

    private PackageManager packageManager() {
        final Context context = device.getContext();
        return context == null ? null : context.getPackageManager();
    }

    private ApplicationInfo hostApplication(final String packageName) {
        final PackageManager pm = packageManager();
        if (pm == null || packageName == null) {
            return null;
        }
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private String archivePackage(final String path) {
        final PackageManager pm = packageManager();
        final PackageInfo info = (pm == null || path == null) ? null : pm.getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * Unlike the SDK, which installs the archive on the device, this stub installs nothing. It
     * only records the archive's package as installed.
     */
    private boolean install(final String path) {
        final String packageName = archivePackage(path);
        if (packageName == null) {
            return false;
        }
        final ManagedAppInfo info = record(packageName);
        if (info.mAppInstallationDisabled != 0) {
            return false;
        }
        synchronized (device) {
            info.mIsInstallSourceMDM = 1;
            info.mAppInstallCount++;
            list("installed").add(packageName);
        }
        return true;
    }

    public boolean installApplication(final String path, final boolean keepData) {
        return install(path);
    }

    public boolean updateApplication(final String path) {
        return install(path);
    }

    /**
     * keepData is ignored here, and nothing is removed from the host. The SDK uninstalls the
     * package from the device.
     */
    public boolean uninstallApplication(final String packageName, final boolean keepData) {
        if (!isApplicationInstalled(packageName)) {
            return false;
        }
        final ManagedAppInfo info = record(packageName);
        if (info.mAppUninstallationDisabled != 0) {
            return false;
        }
        synchronized (device) {
            info.mAppUninstallCount++;
            list("installed").remove(packageName);
            list("removed").add(packageName);
        }
        return true;
    }

    public boolean isApplicationInstalled(final String packageName) {
        synchronized (device) {
            if (list("installed").contains(packageName)) {
                return true;
            }
            if (list("removed").contains(packageName)) {
                return false;
            }
        }
        return hostApplication(packageName) != null;
    }

    public boolean isApplicationRunning(final String packageName) {
        final Context context = device.getContext();
        final ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (final String name : process.pkgList) {
                        if (name.equals(packageName)) {
                            return true;
                        }
                    }
                }
                if (packageName != null && packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean stopApp(final String packageName) {
        final Context context = device.getContext();
        final ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || !isApplicationInstalled(packageName)) {
            return false;
        }
        am.killBackgroundProcesses(packageName);
        return true;
    }

    public ManagedAppInfo[] getManagedApplicationStatus(final String packageName) {
        synchronized (device) {
            final ManagedAppInfo info = managed().get(packageName);
            return info == null ? new ManagedAppInfo[0] : new ManagedAppInfo[]{info};
        }
    }

    public boolean deleteManagedAppInfo(final String packageName) {
        synchronized (device) {
            return managed().remove(packageName) != null;
        }
    }

    public boolean wipeApplicationData(final String packageName) {
        final ApplicationInfo info = hostApplication(packageName);
        if (info == null || info.dataDir == null) {
            return false;
        }
        final File[] children = new File(info.dataDir).listFiles();
        if (children != null) {
            for (final File child : children) {
                delete(child);
            }
        }
        return true;
    }

    private static void delete(final File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public boolean setApplicationInstallationDisabled(final String packageName) {
        record(packageName).mAppInstallationDisabled = 1;
        return true;
    }

    public boolean setApplicationInstallationEnabled(final String packageName) {
        record(packageName).mAppInstallationDisabled = 0;
        return true;
    }

    public boolean setApplicationUninstallationDisabled(final String packageName) {
        record(packageName).mAppUninstallationDisabled = 1;
        return true;
    }

    public boolean setApplicationUninstallationEnabled(final String packageName) {
        record(packageName).mAppUninstallationDisabled = 0;
        return true;
    }

    public boolean getApplicationStateEnabled(final String packageName) {
        synchronized (device) {
            final ManagedAppInfo info = managed().get(packageName);
            return info == null || info.mAppDisabled == 0;
        }
    }

    public boolean setEnableApplication(final String packageName) {
        record(packageName).mAppDisabled = 0;
        return true;
    }

    /**
     * This stub only records the flag and the host application stays usable. The SDK disables the
     * application on the device.
     */
    public boolean setDisableApplication(final String packageName) {
        record(packageName).mAppDisabled = 1;
        return true;
    }

    public int getApplicationInstallationMode() {
        // 1: installation allowed (the device's own state until a policy sets 0)
        return device.number("application.installationMode", 1);
    }

    public boolean setApplicationInstallationMode(final int mode) {
        return device.setNumber("application.installationMode", mode);
    }

    public boolean disableVoiceDialer() {
        return device.setFlag("application.voiceDialer", false);
    }

    public boolean enableVoiceDialer() {
        return device.setFlag("application.voiceDialer", true);
    }

    public boolean addHomeShortcut(final String packageName, final String homePackageName) {
        synchronized (device) {
            return list("shortcuts").add(packageName + "\n" + homePackageName);
        }
    }

    public boolean deleteHomeShortcut(final String packageName, final String homePackageName) {
        synchronized (device) {
            return list("shortcuts").remove(packageName + "\n" + homePackageName);
        }
    }

    public boolean addAppPackageNameToWhiteList(final String packageName) {
        synchronized (device) {
            list("whitelist").add(packageName);
            return true;
        }
    }

    public boolean removeAppPackageNameFromWhiteList(final String packageName) {
        synchronized (device) {
            return list("whitelist").remove(packageName);
        }
    }

    public boolean addAppPackageNameToBlackList(final String packageName) {
        synchronized (device) {
            list("blacklist").add(packageName);
            return true;
        }
    }

    public boolean removeAppPackageNameFromBlackList(final String packageName) {
        synchronized (device) {
            return list("blacklist").remove(packageName);
        }
    }

    public List<AppControlInfo> getAppPackageNamesAllWhiteLists() {
        synchronized (device) {
            final Set<String> whitelist = list("whitelist");
            if (whitelist.isEmpty()) {
                return Collections.emptyList();
            }
            final AppControlInfo info = new AppControlInfo();
            final Context context = device.getContext();
            info.adminPackageName = context == null ? "" : context.getPackageName();
            info.entries = new ArrayList<String>(whitelist);
            return Collections.singletonList(info);
        }
    }

    public String getApplicationName(final String packageName) {
        final ApplicationInfo info = hostApplication(packageName);
        return info == null ? null : String.valueOf(packageManager().getApplicationLabel(info));
    }

    public long getApplicationCodeSize(final String packageName) {
        final ApplicationInfo info = hostApplication(packageName);
        return info == null || info.sourceDir == null ? 0 : new File(info.sourceDir).length();
    }

    public long getApplicationDataSize(final String packageName) {
        final ApplicationInfo info = hostApplication(packageName);
        return info == null || info.dataDir == null ? 0 : size(new File(info.dataDir));
    }

    public long getApplicationCacheSize(final String packageName) {
        final ApplicationInfo info = hostApplication(packageName);
        return info == null || info.dataDir == null ? 0 : size(new File(info.dataDir, "cache"));
    }

    private static long size(final File file) {
        final File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long total = 0;
        for (final File child : children) {
            total += size(child);
        }
        return total;
    }

    public long getApplicationMemoryUsage(final String packageName) {
        final Context context = device.getContext();
        final ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return 0;
        }
        final List<Integer> pids = new ArrayList<Integer>();
        for (final ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName != null && packageName.equals(process.processName)) {
                pids.add(process.pid);
            }
        }
        if (pids.isEmpty()) {
            return 0;
        }
        final int[] ids = new int[pids.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pids.get(i);
        }
        long kilobytes = 0;
        final android.os.Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(ids);
        if (infos != null) {
            for (final android.os.Debug.MemoryInfo info : infos) {
                kilobytes += info == null ? 0 : info.getTotalPss();
            }
        }
        return kilobytes * 1024;
    }

    public long getApplicationCpuUsage(final String packageName) {
        // the host keeps no CPU accounting of other applications: usage is what was recorded for the package
        final Number usage = device.get("application.cpu." + packageName);
        return usage == null ? 0 : usage.longValue();
    }

    public List<AppInfo> getMostCpuUsageApps(final int count, final boolean showAllApps) {
        final List<AppInfo> result = new ArrayList<AppInfo>();
        final Context context = device.getContext();
        final ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (final ActivityManager.RunningAppProcessInfo process : processes) {
                final AppInfo info = new AppInfo();
                info.mPackageName = process.processName;
                info.mUsage = getApplicationCpuUsage(process.processName);
                result.add(info);
            }
        }
        Collections.sort(result, new java.util.Comparator<AppInfo>() {
            @Override
            public int compare(final AppInfo a, final AppInfo b) {
                return Double.compare(b.mUsage, a.mUsage);
            }
        });
        return (count > 0 && result.size() > count) ? new ArrayList<AppInfo>(result.subList(0, count)) : result;
    }
}
