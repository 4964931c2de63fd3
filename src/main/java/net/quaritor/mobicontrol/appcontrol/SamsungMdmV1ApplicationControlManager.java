package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV1ApplicationControlManager extends BaseSamsungMdmApplicationControlManager {

    @Inject
    protected SamsungMdmV1ApplicationControlManager(@NotNull final Context context,
                                                    @NotNull final ApplicationPolicy applicationPolicy,
                                                    @NotNull final Logger logger) {
        super(context, applicationPolicy, logger);
    }

    /**
     * On this API level disabling settings is a no-op, so only the enable path has any effect.
     */
    @Override
    protected void doDisableSettingsApplication() {
        // Nothing to do: the settings application is left as it is
    }

    @Override
    protected void doEnableSettingsApplication() {
        // Re-enable launching of the settings application if it is blocked
        if (!doCheckApplicationLaunchEnabled("com.android.settings")) {
            doEnableApplicationLaunch("com.android.settings");
        }
    }
}
