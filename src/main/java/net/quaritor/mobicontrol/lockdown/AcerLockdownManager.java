/*
 * Extends the enterprise lockdown manager so that one fixed component string follows the lockdown
 * UI. The component is launch-enabled after the base UI refresh and launch-disabled after the base
 * UI release. Every constructor argument passes straight to the superclass.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class AcerLockdownManager extends EnterpriseLockdownManager {

    @Inject
    public AcerLockdownManager(final Context context, final ApplicationManager applicationManager, final ApplicationControlManager appControlManager,
            final Logger logger, final LockdownStorage lockdownStorage, final MessageBus messageBus,
            final PollingBlacklistManager blacklistManager,
            @Named("allowed Components") final List<String> allowedComponents, @Named("Blocked Packages") final List<String> blockedPackages,
            final RecentAppsBlocker recentAppsBlocker, final CollapsePanelScheduler kioskController) {

        super(context, applicationManager, appControlManager, logger, lockdownStorage, messageBus, blacklistManager, allowedComponents, blockedPackages,
                recentAppsBlocker, kioskController);
    }


    @Override
    public void refreshLockdownUi() {
        super.refreshLockdownUi();
        // Runs after the base refresh has set the panel scheduler. A failed enable is logged by
        // enableAppLaunch and not thrown, so start() and apply() go on.
        enableAppLaunch("com.acer.android.acerring/.AcerRing");
    }

    @Override
    public void releaseLockdownUi() {
        super.releaseLockdownUi();
        // Mirrors refreshLockdownUi. The component is disabled only after the base release has
        // stopped the panel scheduler, and a failure is logged at debug level by disableAppLaunch.
        disableAppLaunch("com.acer.android.acerring/.AcerRing");
    }


}
