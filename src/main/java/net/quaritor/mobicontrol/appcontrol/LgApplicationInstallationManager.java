/*
 * Performs installs, updates and uninstalls through LGMDMManager on behalf of the device admin
 * component, supplying the vendor hooks that BasePremiumManagedAppInstallationManager calls. Each
 * hook returns true once the LG call returns, so a reported success means only that the call did
 * not throw. SD-card installation is reported as unsupported.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;

import com.lge.mdm.LGMDMManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * LG installation manager.
 * 
 */
public class LgApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    public LgApplicationInstallationManager(@NotNull final Context context,
                                            @NotNull final LGMDMManager manager,
                                            @NotNull final ApplicationLockManager applicationLockManager,
                                            @NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                            @NotNull final PackageFileHelper packageFileHelper,
                                            @Admin @NotNull final ComponentName admin,
                                            @NotNull final MessageBus messageBus,
                                            @NotNull final Logger logger) {

        super(context, applicationInstallationInfoManager, applicationLockManager, packageFileHelper, messageBus, logger);

        lgMdmManager = manager;
        deviceAdmin = admin;
    }

    /**
     * false reports SD-card installs as unsupported; doVendorPackageInstall below ignores its
     * sdCardInstall argument.
     */
    @Override
    protected boolean isSupportedSDCardInstallation() {
        return false;
    }

    /**
     * Do the actual installation.
     * {@inheritDoc}.
     * 
     * @return installation result
     */
    @Override
    protected boolean doVendorPackageInstall(final String appFilePath, final boolean sdCardInstall) {

        lgMdmManager.installApplication(deviceAdmin, appFilePath);

        return true;
    }

    /**
     * Do the actual update.
     * {@inheritDoc}.
     * 
     */
    @Override
    protected boolean doVendorPackageUpdate(final String appFilePath) {

        // Uses the same LG install call as a fresh install, with the path passed unchanged.
        lgMdmManager.installApplication(deviceAdmin, appFilePath);
        return true;
    }


    /**
     * Do the actual uninstallation.
     * {@inheritDoc}.
     */
    @Override
    protected boolean doVendorPackageUninstall(final String packageName) {

        // Uninstalls by package name rather than file path, and returns true unless the call
        // throws.
        lgMdmManager.uninstallApplication(deviceAdmin, packageName);
        return true;
    }
}
