/*
 * Implements the base manager's launcher hooks through the application control manager.
 * configureLaunchers merges the stored launcher list with the launchers reported by the
 * application manager, stores the merged list, then launch-disables each entry. restoreLaunchers
 * launch-enables every stored launcher, plus two fixed packages when none are reported. The
 * enableAppLaunch and disableAppLaunch helpers log failures instead of throwing, and subclasses
 * call them too.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.DeviceInfo;

public class EnterpriseLockdownManager extends BaseLockdownManager {
    private final ApplicationManager applicationManager;
    /**
     * The same storage reference the base class receives, kept for direct use here.
     */
    private final LockdownStorage lockdownStorage2;

    @Inject
    public EnterpriseLockdownManager(final Context context,
                                     final ApplicationManager applicationManager, final ApplicationControlManager appControlManager,
                                     final Logger logger,
                                     final LockdownStorage lockdownStorage,
                                     final MessageBus messageBus,
                                     final PollingBlacklistManager blacklistManager,
                                     @Named("allowed Components") final List<String> allowedComponents,
                                     @Named("Blocked Packages") final List<String> blockedPackages,
                                     final RecentAppsBlocker recentAppsBlocker,
                                     final CollapsePanelScheduler kioskController) {
        super(context, logger, lockdownStorage, messageBus, blacklistManager, allowedComponents, blockedPackages, recentAppsBlocker, appControlManager,
                kioskController);
        this.applicationManager = applicationManager;
        this.lockdownStorage2 = lockdownStorage;
    }

    @Override
    public void configureLaunchers() {
        final ImmutableCollection<String> recordedLaunchers = lockdownStorage2.getLaunchers();
        final ImmutableCollection<String> nonSotiLaunchers = applicationManager.getNonSotiLaunchers();

        final List<String> launchers = new ArrayList<>();

        // Stored launchers come first, then reported ones not already stored. Example: stored [A],
        // reported [A, B] gives [A, B]. A launcher recorded on an earlier start stays listed even
        // if it is no longer reported.
        for (String launcher : recordedLaunchers) {
            launchers.add(launcher);
        }

        for (String launcher : nonSotiLaunchers) {
            if (!recordedLaunchers.contains(launcher)) {
                launchers.add(launcher);
            }
        }

        // Stored before any launcher is disabled, so restoreLaunchers later finds the full list.
        lockdownStorage2.setLaunchers(launchers);

        for (final String launcher : launchers) {
            disableAppLaunch(launcher);
        }

        wipeLauncherDataIfRequired();
    }

    @Override
    public void restoreLaunchers() {
        try {
            for (final String launcher : lockdownStorage2.getLaunchers()) {
                // enableAppLaunch catches per package, so one failure does not stop the loop.
                enableAppLaunch(launcher);
            }

            // Fallback when no launchers are reported. These two calls are not caught per package,
            // so a failure on the first skips the second and lands in the catch below.
            if (applicationManager.getNonSotiLaunchers().isEmpty()) {
                getAppControlManager().enableApplicationLaunch("com.sec.android.app.twlauncher");
                getAppControlManager().enableApplicationLaunch("com.android.launcher");
            }
        } catch (final ApplicationControlManagerException e) {
            getLogger().error("Exception ", e);

        }
    }

    protected void enableAppLaunch(final String packageName) {
        try {
            getAppControlManager().enableApplicationLaunch(packageName);
        } catch (final ApplicationControlManagerException e) {
            getLogger().error("[EnterpriseLockdownManager][enableApplicationLaunch] Error enabling application launch: " + packageName, e);

        }
    }

    protected void disableAppLaunch(final String packageName) {
        try {
            getAppControlManager().disableApplicationLaunch(packageName);
        } catch (final ApplicationControlManagerException e) {
            getLogger().debugFormat("error enabling recovery launchers %s", packageName);
        }
    }

    // Clears the stock launcher's data on the Samsung SCH-I815 only.
    private void wipeLauncherDataIfRequired() {

        // Both strings must match exactly, including case.
        if ("SCH-I815".equals(DeviceInfo.getModel()) && "samsung".equals(DeviceInfo.getManufacturer())) {
            applicationManager.wipeApplicationData("com.android.launcher");
        }
    }

}
