/*
 * Meets the application lock contract for Plus devices with four empty methods, so enabling or
 * disabling installation or uninstallation of a package does nothing and raises nothing.
 */
package net.quaritor.mobicontrol.appcontrol;

import org.jetbrains.annotations.NotNull;

public class PlusApplicationLockManager implements ApplicationLockManager {

    @Override
    public void enableApplicationInstallation(@NotNull String packageName) {

    }

    @Override
    public void disableApplicationInstallation(@NotNull String packageName) {

    }

    @Override
    public void enableApplicationUninstallation(@NotNull String packageName) {

    }

    @Override
    public void disableApplicationUninstallation(@NotNull String packageName) {

    }
}
