/*
 * Implements package queries shared by application managers on top of the Android PackageManager
 * and ActivityManager. Both are taken from the context once at construction, along with this app's
 * own package name. Listing methods drop packages flagged as system apps, and lookup by name
 * returns null for system or missing packages. Launcher discovery queries home-screen activities
 * and drops those whose package starts with the stored current package name, which subclasses may
 * replace through setCurrentPackageName. Subclasses supply createApplicationInfo to build the
 * ApplicationInfo objects returned.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

@Setting(name = "android.permission.CHANGE_COMPONENT_ENABLED_STATE", type = PackageManager.class)
public abstract class BaseApplicationManager implements ApplicationManager {

    @Legacy
    static final String PACKAGE_NAME_PREFIX = "net.quaritor.";

    private final Context context;
    private final Logger logger;

    private final PackageManager androidPackageManager;
    private final ActivityManager androidActivityManager;

    /**
     * Starts as this app's package name. It is not final because subclasses may replace it, which
     * changes launcher filtering.
     */
    private String currentPackageName;

    protected BaseApplicationManager(@NotNull final Context context,
                                     @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
        this.androidPackageManager = this.context.getPackageManager();
        this.androidActivityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        this.currentPackageName = this.context.getPackageName();
    }

    @Override
    public List<String> getInstalledPrograms() {
        final List<PackageInfo> packageList = PackageManagerHelper.getInstalledPackages(getAndroidPackageManager(), logger);

        final List<String> list = new ArrayList<>(packageList.size());

        for (final PackageInfo packageInfo : packageList) {
            if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageInfo.packageName != null) {
                    list.add(packageInfo.packageName);
                }
            }
        }

        return list;
    }

    @Override
    public List<String> getInstalledSystemPrograms() {
        return new ArrayList<>();
    }

    @Override
    public void startDefaultPackageActivity(final String packageName) {
        Intent intent = getAndroidPackageManager().getLaunchIntentForPackage(packageName);

        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean isApplicationRunning(final String packageName) {
        for (final ActivityManager.RunningAppProcessInfo processInfo : androidActivityManager.getRunningAppProcesses()) {
            if (processInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean anyForegroundActivities(final Context context, final List<String> appActivityList) {
        // Only the topmost task is requested. A null or empty list means no foreground activity
        // is reported.
        final List<ActivityManager.RunningTaskInfo> tasks = androidActivityManager.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            // Uses the string form of the top activity's component name; each candidate must equal
            // that string, ignoring case.
            final String currentTopActivity = tasks.get(0).topActivity.toString();
            logger.debugFormat("[%s][anyForegroundActivities] current top activity: [%s]",
                    getClass(), currentTopActivity);

            return FluentList.fromCollection(appActivityList).any(new Transformer<Boolean, String>() {
                @Override
                public Boolean transform(String candidate) {
                    return candidate.equalsIgnoreCase(currentTopActivity);
                }
            });
        } else {
            return false;
        }
    }

    @Override
    public ImmutableCollection<String> getNonSotiLaunchers() {
        getLogger().debugFormat("getNonSotiLaunchers: current package name %s", getCurrentPackageName());

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);

        List<ResolveInfo> resolveInfoList = getAndroidPackageManager().queryIntentActivities(intent, 0);

        List<String> launcherPackageNames = new ArrayList<>();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;

            if (packageName != null && !packageName.startsWith(getCurrentPackageName())) {
                getLogger().debugFormat("getNonSotiLaunchers: adding %s to the list..", packageName);
                launcherPackageNames.add(packageName);
            }
        }

        return ImmutableList.copyOf(launcherPackageNames);
    }

    @Override
    public List<ApplicationInfo> getApplicationsInfo() {
        final List<PackageInfo> packageList = PackageManagerHelper.getInstalledPackages(getAndroidPackageManager(), logger);

        final List<ApplicationInfo> list = new ArrayList<>(packageList.size());

        for (final PackageInfo packageInfo : packageList) {
            if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                list.add(createApplicationInfo(packageInfo));
            }
        }

        return list;
    }

    @Override
    public ApplicationInfo getApplicationInfo(final String packageName) {
        try {
            final PackageInfo pInfo = androidPackageManager.getPackageInfo(packageName, 0);
            if (pInfo != null && (pInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                return createApplicationInfo(pInfo);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            logger.warningFormat("[BaseApplicationManager][getApplicationInfo] Package %s not found, %s", packageName, e.getMessage());
        }
        return null;
    }

    protected String getCurrentPackageName() {
        return this.currentPackageName;
    }

    protected void setCurrentPackageName(String currentPackageName) {
        this.currentPackageName = currentPackageName;
    }

    protected Logger getLogger() {
        return this.logger;
    }

    protected Context getContext() {
        return this.context;
    }

    protected PackageManager getAndroidPackageManager() {
        return this.androidPackageManager;
    }

    /**
     * Builds the value returned for a package; this class calls it only after the system flag
     * filter has passed.
     */
    protected abstract ApplicationInfo createApplicationInfo(final PackageInfo packageInfo);

}
