/*
 * Carries out premium managed installation steps on Samsung devices by forwarding them to the
 * device's application policy. The base class receives the context, installation info, lock
 * manager, package file helper, message bus and logger. This class supplies the vendor install,
 * update, uninstall and installed check, and declares SD card installation supported.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class SamsungApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationInstallationManager(@NotNull final Context context,
                                                 @NotNull final ApplicationPolicy applicationPolicy,
                                                 @NotNull final PackageFileHelper packageFileHelper,
                                                 @NotNull final ApplicationInstallationInfoManager installationInfoManager,
                                                 @NotNull final ApplicationLockManager applicationLockManager,
                                                 @NotNull final MessageBus messageBus,
                                                 @NotNull final Logger logger) {

        super(context, installationInfoManager, applicationLockManager, packageFileHelper, messageBus, logger);
        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        // Answers from the application policy rather than from the package manager.
        return this.applicationPolicy.isApplicationInstalled(packageName);
    }

    @Override
    protected boolean isSupportedSDCardInstallation() {
        return true;  // samsung allows for SDCARD installation
    }

    @Override
    protected boolean doVendorPackageInstall(final String packagePath, final boolean keepData) {
        // Install takes a package file path while uninstall takes a package name; keepData is
        // passed through unchanged.
        return this.applicationPolicy.installApplication(packagePath, keepData);
    }

    @Override
    protected boolean doVendorPackageUpdate(final String packagePath) {
        return this.applicationPolicy.updateApplication(packagePath);
    }

    @Override
    protected boolean doVendorPackageUninstall(final String packageName) {
        // False is always passed as the policy's second argument.
        return this.applicationPolicy.uninstallApplication(packageName, false);
    }

}
