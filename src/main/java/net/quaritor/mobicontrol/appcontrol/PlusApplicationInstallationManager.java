/*
 * Installs, updates and uninstalls packages on Plus devices through a package manager adapter that
 * returns integer codes. Each method starts from a negative code, so an exception from the adapter
 * leaves that code in place. Any negative result is logged with its value and becomes false; zero
 * or above becomes true.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class PlusApplicationInstallationManager extends BaseApplicationInstallationManager {
    @NotNull
    private final PackageManagerAdapter packageManager;

    @Inject
    public PlusApplicationInstallationManager(@NotNull final Context context,
                                              @NotNull final PackageManagerAdapter packageManager,
                                              @NotNull final Logger logger) {

        super(context, logger);
        this.packageManager = packageManager;
    }

    @Override
    public boolean installApplication(String packageName, StorageType storageType) {
        // If the adapter throws, -2 stays as the result, so the failure is logged twice: once with
        // the exception and once as code -2.
        int int_result = -2;
        try {
            // Every storage type except INTERNAL_MEMORY, null included, installs to external
            // storage.
            InstallFlags flag = InstallFlags.INSTALL_EXTERNAL;
            if (storageType == StorageType.INTERNAL_MEMORY) {
                flag = InstallFlags.INSTALL_INTERNAL;
            }

            int_result = packageManager.installApplication(packageName, flag);
        } catch (Exception e) {
            getLogger().error("[PlusApplicationInstallationManager][installApplication] failed", e);
        }

        if (int_result < 0) {
            getLogger().errorFormat(
                    "[PlusApplicationInstallationManager][installApplication] Failed with error code [%s]", int_result);
        }

        // For example, an adapter result of 1 returns true and -2 returns false.
        return (int_result >= 0);
    }

    @Override
    public boolean updateApplication(String packageName) {
        int int_result = -2;
        try {
            // An update is a reinstall with INSTALL_REPLACE_EXISTING, and the package name goes to
            // the adapter exactly as it does on install.
            int_result = packageManager.installApplication(packageName, InstallFlags.INSTALL_REPLACE_EXISTING);
        } catch (Exception e) {
            getLogger().error("[PlusApplicationInstallationManager][updateApplication] failed", e);
        }

        if (int_result < 0) {
            getLogger().errorFormat(
                    "[PlusApplicationInstallationManager][updateApplication] Failed with error code [%s]", int_result);
        }
        return (int_result >= 0);
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        // Uninstall starts from -1 rather than -2, so a thrown exception is logged as code -1.
        int int_result = -1;
        try {
            int_result = packageManager.uninstallApplication(packageName);
        } catch (Exception e) {
            getLogger().error("[PlusApplicationInstallationManager][uninstallApplication] failed", e);
        }

        if (int_result < 0) {
            getLogger().errorFormat(
                    "[PlusApplicationInstallationManager][uninstallApplication] Failed with error code [%s]", int_result);
        }
        return (int_result >= 0);
    }
}
