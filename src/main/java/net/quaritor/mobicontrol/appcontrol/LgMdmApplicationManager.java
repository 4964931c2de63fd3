/*
 * Application manager for LG devices that wipes application data through the LG MDM manager for
 * the admin component. It builds each LgApplicationInfo from the package info, membership in the
 * managed installed list, the running state and the LG application state taken from
 * LgApplicationStateAdapter. Removing managed info is not supported, so that call only logs and
 * reports false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Singleton
public class LgMdmApplicationManager extends BaseApplicationManager {
    /**
     * Prefix put in front of every log line from this class.
     */
    private static final String TAG = "LG_MDM_AM";

    private final LGMDMManager mdmManager;
    private final ComponentName deviceAdmin;
    private final LgApplicationStateAdapter stateAdapter;
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;

    @Inject
    public LgMdmApplicationManager(@NotNull Context context,
                                   @NotNull LGMDMManager mdmManager,
                                   @NotNull LgApplicationStateAdapter stateAdapter,
                                   @Admin @NotNull ComponentName deviceAdmin,
                                   @NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                   @NotNull final Logger logger) {
        super(context, logger);
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.stateAdapter = stateAdapter;
        this.deviceAdmin = deviceAdmin;
        this.mdmManager = mdmManager;
    }

    @Override
    public boolean wipeApplicationData(final String pkg) {
        getLogger().infoFormat("[%s] Wiping application data for package=%s", TAG, pkg);
        mdmManager.wipeApplicationData(deviceAdmin, pkg);
        // True is returned once the LG call returns without throwing, since no outcome from it is
        // used.
        return true;
    }

    @Override
    public ApplicationInfo createApplicationInfo(PackageInfo packageInfo) {
        // For a package with no stored state this is a fresh state with enable, install and
        // uninstall flags all 0, and it is not saved here.
        final LGMDMApplicationState applicationState = stateAdapter.findOrCreateStateByPackageName(packageInfo.packageName);

        return new LgApplicationInfo(
                getAndroidPackageManager(),
                packageInfo,
                applicationInstallationInfoManager.getManagedInstalledList().contains(packageInfo.packageName),
                isApplicationRunning(packageInfo.packageName),
                applicationState);
    }

    @Override
    public boolean removeManagedInfoForApplication(String pkg) {
        // Logs a warning and returns false so callers see that nothing was removed.
        getLogger().warningFormat("[%s][removeManagedInfoForApplication] - Not supported", TAG);
        return false;
    }
}
