/*
 * Allows or blocks installation and uninstallation of a given package by calling the matching
 * method on the Samsung application policy. Each of the four methods makes one policy call with
 * the package name and returns nothing, so the caller is not told whether the call succeeded.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class SamsungApplicationLockManager implements ApplicationLockManager {
    /**
     * Injected policy, shared by all four methods.
     */
    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungApplicationLockManager(@NotNull final ApplicationPolicy applicationPolicy) {
        this.applicationPolicy = applicationPolicy;

    }

    @Override
    public void enableApplicationInstallation(@NotNull final String packageName) {
        applicationPolicy.setApplicationInstallationEnabled(packageName);
    }

    @Override
    public void disableApplicationInstallation(@NotNull final String packageName) {
        applicationPolicy.setApplicationInstallationDisabled(packageName);
    }

    @Override
    public void enableApplicationUninstallation(@NotNull final String packageName) {
        applicationPolicy.setApplicationUninstallationEnabled(packageName);
    }

    @Override
    public void disableApplicationUninstallation(@NotNull final String packageName) {
        applicationPolicy.setApplicationUninstallationDisabled(packageName);
    }
}
