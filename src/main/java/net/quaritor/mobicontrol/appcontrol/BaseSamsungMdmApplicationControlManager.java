package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Enables and disables application launch through the Samsung application policy. The agent's own
 * package is never disabled.
 */
public abstract class BaseSamsungMdmApplicationControlManager extends BaseApplicationControlManager {

    private final ApplicationPolicy applicationPolicy;

    protected BaseSamsungMdmApplicationControlManager(@NotNull final Context context,
                                                      @NotNull final ApplicationPolicy applicationPolicy,
                                                      @NotNull final Logger logger) {
        // The agent's own package is the only entry of the base class's package set. Per the class
        // comment, that package is never disabled.
        super(logger, ImmutableSet.of(context.getPackageName()));
        this.applicationPolicy = applicationPolicy;
    }

    protected ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        return applicationPolicy.getApplicationStateEnabled(packageName);
    }

    @Override
    protected void doEnableApplicationLaunch(@NotNull final String packageName) {
        // The result is only logged, so a refused enable is not reported to the caller.
        final boolean result = applicationPolicy.setEnableApplication(packageName);
        getLogger().debugFormat("[%s][doEnableApplicationLaunch] package: %s, result: %s", getClass().getSimpleName(), packageName, result);
    }

    @Override
    protected void doDisableApplicationLaunch(@NotNull final String packageName) {
        // The result is only logged, so a refused disable is not reported to the caller.
        final boolean result = applicationPolicy.setDisableApplication(packageName);
        getLogger().debugFormat("[%s][doDisableApplicationLaunch] package: %s, result: %s", getClass().getSimpleName(), packageName, result);
    }
}
