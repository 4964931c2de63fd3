/*
 * Application manager that forwards the running check, data wipe and managed-info deletion
 * straight to ApplicationPolicy and returns its results. createApplicationInfo combines the
 * package info, membership in the managed installed list, the running state and the first
 * managed-app status record, which may be null. Subclasses reach the policy through
 * getApplicationPolicy.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.ManagedAppInfo;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import edu.umd.cs.findbugs.annotations.Nullable;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class MdmV1ApplicationManager extends BaseApplicationManager {
    private final ApplicationPolicy applicationPolicy;
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;

    @Inject
    public MdmV1ApplicationManager(@NotNull Context context,
                                   @NotNull ApplicationPolicy applicationPolicy,
                                   @NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                   @NotNull final Logger logger) {
        super(context, logger);
        this.applicationPolicy = applicationPolicy;
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
    }

    /**
     * Accessor used by this class and by MdmV2ApplicationManager for every policy call.
     */
    protected ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    @Override
    public boolean isApplicationRunning(String pkg) {
        return getApplicationPolicy().isApplicationRunning(pkg);
    }

    /**
     * Returns null when the policy throws SecurityException (logged as a warning), or returns null
     * or an empty array.
     */
    @Nullable
    private ManagedAppInfo getManagedApplicationInfo(String pkg) {
        ManagedAppInfo[] managedApplications = null;
        ManagedAppInfo managedApplication = null;
        try {
            managedApplications = getApplicationPolicy().getManagedApplicationStatus(pkg);
        } catch (SecurityException e) {
            getLogger().warning("[MdmV1ApplicationManager][getManagedApplicationInfo] security failed " + e.getMessage());
        }

        if (managedApplications != null && managedApplications.length != 0) {
            // When several status records come back, only the first is used.
            managedApplication = managedApplications[0];
        }

        return managedApplication;
    }

    @Override
    public boolean wipeApplicationData(String pkg) {
        return getApplicationPolicy().wipeApplicationData(pkg);
    }

    @Override
    public boolean removeManagedInfoForApplication(String pkg) {
        return getApplicationPolicy().deleteManagedAppInfo(pkg);
    }

    @Override
    public ApplicationInfo createApplicationInfo(PackageInfo packageInfo) {
        // The managed info argument is null for packages with no status record.
        return new SamsungApplicationInfo(
                getAndroidPackageManager(),
                packageInfo,
                applicationInstallationInfoManager.getManagedInstalledList().contains(packageInfo.packageName),
                isApplicationRunning(packageInfo.packageName),
                getManagedApplicationInfo(packageInfo.packageName));
    }
}
