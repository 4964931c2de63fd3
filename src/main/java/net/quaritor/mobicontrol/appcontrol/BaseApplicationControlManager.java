/*
 * Gives application control managers a shared front end: each public call expands the package name
 * through ApplicationMacroResolver and applies a subclass hook to each resolved name. The settings
 * package is routed to dedicated enable and disable hooks instead of the per-package ones. Names
 * in the exception set passed at construction are skipped when disabling, but not when enabling or
 * checking. Subclasses supply the five do* hooks and can reach the logger through getLogger.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class BaseApplicationControlManager implements ApplicationControlManager {

    private final Logger logger;

    /**
     * Package names that disableApplicationLaunch leaves untouched.
     */
    private final ImmutableSet<String> packageNameExceptions;

    protected BaseApplicationControlManager(@NotNull Logger logger, @NotNull ImmutableSet<String> packageNameExceptions) {
        this.logger = logger;
        this.packageNameExceptions = packageNameExceptions;
    }

    @Override
    public boolean isApplicationLaunchEnabled(@NotNull String packageName) {
        logger.debugFormat("[%s][isApplicationLaunchEnabled] - begin - packageName: %s", getClass().getSimpleName(), packageName);

        for (String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (doCheckApplicationLaunchEnabled(resolvedPackageName)) {
                return true;
            }
        }

        logger.debugFormat("[%s][isApplicationLaunchEnabled] - end", getClass().getSimpleName());
        return false;
    }

    @Override
    public void enableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException {
        logger.debugFormat("[%s][enableApplicationLaunch] - begin - packageName: %s", getClass().getSimpleName(), packageName);


        for (String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (isSettingsPackageName(resolvedPackageName)) {
                doEnableSettingsApplication();
            } else {
                doEnableApplicationLaunch(resolvedPackageName);
            }
        }

        logger.debugFormat("[%s][enableApplicationLaunch] - end", getClass().getSimpleName());
    }

    @Override
    public void disableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException {
        logger.debugFormat("[%s][disableApplicationLaunch] - begin - packageName: %s", getClass().getSimpleName(), packageName);

        for (String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (isAllowedPackageName(resolvedPackageName)) {
                if (isSettingsPackageName(resolvedPackageName)) {
                    doDisableSettingsApplication();
                } else {
                    doDisableApplicationLaunch(resolvedPackageName);
                }
            }
        }

        logger.debugFormat("[%s][disableApplicationLaunch] - end", getClass().getSimpleName());
    }

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Protected, so subclasses can reuse or override the exception rule.
     */
    protected boolean isAllowedPackageName(String resolvedPackageName) {
        return !packageNameExceptions.contains(resolvedPackageName);
    }

    /**
     * Matches the exact name com.android.settings and nothing else.
     */
    private boolean isSettingsPackageName(String packageName) {
        return "com.android.settings".equals(packageName);
    }

    protected abstract boolean doCheckApplicationLaunchEnabled(String packageName);

    protected abstract void doEnableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException;

    protected abstract void doDisableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException;

    protected abstract void doDisableSettingsApplication();

    protected abstract void doEnableSettingsApplication();

}
