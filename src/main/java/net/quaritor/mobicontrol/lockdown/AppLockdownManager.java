/*
 * Extends EnterpriseLockdownManager by changing how one package's launch is switched on or off and
 * by bringing up the home screen after launchers are restored. Each launch toggle first calls the
 * application control manager and then sets the package's enabled state through the platform
 * PackageManager. If the control manager throws, the PackageManager call is skipped and the
 * failure is only logged. restoreLaunchers runs the parent's restore before sending the home
 * intent. The class is a Guice singleton built from the parent's dependencies plus its own Context
 * and PackageManager.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.util.Preconditions2;

@Singleton
public class AppLockdownManager extends EnterpriseLockdownManager {

    private final Context context;
    /**
     * Taken from the context once at construction and reused by both launch toggles.
     */
    private final PackageManager packageManager;

    @Inject
    public AppLockdownManager(Context context, ApplicationManager applicationManager,
                              ApplicationControlManager applicationControlManager, Logger logger, LockdownStorage lockdownStorage, MessageBus messageBus,
                              PollingBlacklistManager blacklistDownloader, @Named("allowed Components") List<String> allowedComponents,
                              @Named("Blocked Packages") List<String> blockedPackages, RecentAppsBlocker recentAppsBlocker, CollapsePanelScheduler collapsePanelScheduler) {
        super(context, applicationManager, applicationControlManager, logger, lockdownStorage, messageBus, blacklistDownloader, allowedComponents, blockedPackages, recentAppsBlocker,
                collapsePanelScheduler);
        this.context = context;
        this.packageManager = context.getPackageManager();
        // Construction stops here if the context gives no PackageManager, because both launch
        // toggles call it without a null check.
        Preconditions2.checkNotNull(packageManager, "packageManager parameter can't be null.");
    }

    @Override
    protected void enableAppLaunch(String packageName) {
        try {
            getAppControlManager().enableApplicationLaunch(packageName);
            // Runs only after the control manager call returns normally. A flags value of 0 means
            // PackageManager.DONT_KILL_APP is not passed with the state change.
            packageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        } catch (ApplicationControlManagerException e) {
            getLogger().error("[LgLockdownManager][enableApplicationLaunch] Error enabling application launch: " + packageName, e);
        }
    }

    @Override
    protected void disableAppLaunch(String packageName) {
        // In this method an IllegalArgumentException is caught and logged at debug level. In
        // enableAppLaunch it is not caught and reaches the caller.
        try {
            getAppControlManager().disableApplicationLaunch(packageName);
            packageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (IllegalArgumentException e) {
            getLogger().debugFormat("error enabling recovery launchers %s", packageName);
        } catch (ApplicationControlManagerException e) {
            getLogger().debugFormat("lockdown", "Failed to disable application launch", e);
        }
    }

    @Override
    public void restoreLaunchers() {
        // The parent's restore must finish first, so the home intent goes out only after the
        // launchers are back.
        super.restoreLaunchers();

        startHomeActivity();
    }

    /**
     * Starts the default launcher explicitly. <br>
     * Note: start an Activity from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag on the Intent.
     */
    private void startHomeActivity() {
        getLogger().debug("[LgLockdownManager][startHomeActivity]");

        // ACTION_MAIN with CATEGORY_HOME resolves to whichever launcher the system treats as home,
        // not to a fixed package.
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MULTIPLE_TASK is added to NEW_TASK, so the platform is asked to create a new task rather
        // than bring an existing one forward.
        selector.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        context.startActivity(selector);
    }
}
