/*
 * Samsung application control manager that turns settings access on or off through
 * RestrictionPolicy. The base class holds the application policy and logger. This class overrides
 * only the two settings hooks, each passing the wanted state to allowSettingsChanges and logging
 * the boolean it returns.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV2ApplicationControlManager extends BaseSamsungMdmApplicationControlManager {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungMdmV2ApplicationControlManager(@NotNull final Context context,
                                                 @NotNull final ApplicationPolicy applicationPolicy,
                                                 @NotNull final RestrictionPolicy restrictionPolicy,
                                                 @NotNull final Logger logger) {
        super(context, applicationPolicy, logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void doEnableSettingsApplication() {
        // The returned flag is only logged; a false result is not reported to the caller or
        // retried.
        final boolean enabled = restrictionPolicy.allowSettingsChanges(true);
        getLogger().debugFormat("[SamsungMdmV2ApplicationControlManager][doEnableSettingsApplication] Enabled settings: %s", enabled);
    }

    @Override
    protected void doDisableSettingsApplication() {
        // The logged value is the call's return value, not the resulting settings state.
        final boolean enabled = restrictionPolicy.allowSettingsChanges(false);
        getLogger().debugFormat("[SamsungMdmV2ApplicationControlManager][doDisableSettingsApplication] Disable settings: %s", enabled);
    }

}
