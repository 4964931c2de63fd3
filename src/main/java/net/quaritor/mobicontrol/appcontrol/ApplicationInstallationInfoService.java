/*
 * Thin service over ApplicationInstallationInfoManager. Reading the managed installed list logs
 * any exception and rethrows it as the checked ApplicationServiceException. The installed check
 * passes through without wrapping. Refreshing a package adds it to the managed list and then
 * commits the list.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ApplicationInstallationInfoService {
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;
    private final Logger logger;

    @Inject
    public ApplicationInstallationInfoService(
            @NotNull ApplicationInstallationInfoManager applicationInstallationInfoManager,
            @NotNull Logger logger) {
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.logger = logger;
    }

    public List<String> getManagedInstalledList() throws ApplicationServiceException {
        try {
            return applicationInstallationInfoManager.getManagedInstalledList();
        } catch (Exception e) {
            // Every exception, checked or unchecked, is logged and then wrapped, so callers see
            // only ApplicationServiceException.
            logger.error("[UninstallLockProcessor][getManagedInstalledList] - failed to get managed installed list", e);
            throw new ApplicationServiceException("Failed to get managed installed list", e);
        }
    }

    public boolean isApplicationInstalled(String packageName) {
        return applicationInstallationInfoManager.isApplicationInstalled(packageName);
    }

    public void refreshManagedApplicationStatus(@NotNull String packageName) {
        applicationInstallationInfoManager.addToManagedInstalledList(packageName);
        // The commit follows the add, so the new entry is included in what gets committed.
        applicationInstallationInfoManager.commitManagedInstalledList();
    }
}
