package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Installs, updates and uninstalls through a vendor SDK. The package name is read from the APK so
 * the completion of the operation can be followed through the package broadcasts; the uninstall
 * lock on a package is lifted before it is uninstalled.
 */
public abstract class BasePremiumManagedAppInstallationManager extends BaseManagedApplicationInstallationManager {

    protected BasePremiumManagedAppInstallationManager(@NotNull final Context context,
                                                       @NotNull final ApplicationInstallationInfoManager installationInfoManager,
                                                       @NotNull final ApplicationLockManager applicationLockManager,
                                                       @NotNull final PackageFileHelper packageFileHelper,
                                                       @NotNull final MessageBus messageBus,
                                                       @NotNull final Logger logger) {
        super(context, installationInfoManager, applicationLockManager, packageFileHelper, messageBus, logger);
    }

    @Override
    public boolean installApplication(final String pathToApk, final StorageType storageType) {
        // The package name must be known before installing so the completion callback can follow
        // that package. An unreadable APK fails without calling the vendor SDK.
        final String packageName = getPackageFileHelper().readPackageName(pathToApk);
        if (packageName == null) {
            getLogger().errorFormat("[%s][installApplication] cannot read the package name of %s", getTag(), pathToApk);
            return false;
        }
        // Registered before the install starts, so an added broadcast that arrives quickly is not
        // missed.
        installPackageAddedCompletionCallback(packageName);
        // The SD card is used only when requested and supported. Otherwise the install goes to
        // internal storage.
        final boolean toSdCard = storageType == StorageType.SD_CARD && isSupportedSDCardInstallation();
        final boolean result = doVendorPackageInstall(pathToApk, toSdCard);
        getLogger().infoFormat("[%s][installApplication] pkg {%s} install requested, result=%s", getTag(), packageName, result);
        return result;
    }

    @Override
    public boolean updateApplication(final String apkFilePath) {
        final String packageName = getPackageFileHelper().readPackageName(apkFilePath);
        if (packageName == null) {
            getLogger().errorFormat("[%s][updateApplication] cannot read the package name of %s", getTag(), apkFilePath);
            return false;
        }
        // Registered before the update so the replaced broadcast for this package is followed.
        installPackageReplacedCompletionCallback(packageName);
        final boolean result = doVendorPackageUpdate(apkFilePath);
        getLogger().infoFormat("[%s][updateApplication] pkg {%s} update requested, result=%s", getTag(), packageName, result);
        return result;
    }

    @Override
    public boolean uninstallApplication(final String packageName) {
        // The lock is lifted first so the vendor uninstall is not blocked by it. It stays lifted
        // even if the uninstall fails.
        getApplicationLockManager().enableApplicationUninstallation(packageName);
        installPackageRemovedCompletionCallback(packageName);
        final boolean result = doVendorPackageUninstall(packageName);
        // The managed list changes only on success and is stored at once, so the stored list
        // matches the device.
        if (result) {
            installationInfoManager.removeFromManagedInstalledList(packageName);
            installationInfoManager.commitManagedInstalledList();
        }
        getLogger().infoFormat("[%s][uninstallApplication] pkg {%s} uninstall requested, result=%s", getTag(), packageName, result);
        return result;
    }
}
