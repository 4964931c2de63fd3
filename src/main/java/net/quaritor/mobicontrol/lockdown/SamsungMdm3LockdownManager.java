/*
 * Samsung MDM 3 variant of the lockdown manager that applies and lifts kiosk restrictions through
 * KioskMode and RestrictionPolicy, on top of VoiceDialerLockdownManager. refreshLockdownUi always
 * turns off the task manager, and turns off the system bar, status bar expansion and settings
 * changes only when LockdownStorage enables each one. releaseLockdownUi reverses them by checking
 * the device's current state rather than storage. startKioskLauncher clears recent tasks before it
 * opens the home screen. When settings are released, the application control settings are checked
 * so that a settings block set there stays in place.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;

import com.google.inject.name.Named;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung MDM 3 kiosk customized lockdown manager.
 */
public class SamsungMdm3LockdownManager extends VoiceDialerLockdownManager {
    /**
     * Token looked up in the application control package list for the empty container; if it is
     * present, settings changes stay disallowed on release.
     */
    private static final String SETTINGS_PACKAGE_NAME = "%settings%";
    private final ApplicationControlSettingsStorage settingsStorage;

    private final KioskMode kioskMode;
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungMdm3LockdownManager(@NotNull final Context context,
                                      @NotNull final ApplicationManager applicationManager,
                                      @NotNull final ApplicationControlManager applicationControlManager,
                                      @NotNull final Logger logger,
                                      final LockdownStorage lockdownStorage,
                                      @NotNull final MessageBus messageBus,
                                      @NotNull final PollingBlacklistManager blackListManager,
                                      @Named("allowed Components") @NotNull final List<String> allowedComponents,
                                      @Named("Blocked Packages") @NotNull final List<String> blockedPackages,
                                      @NotNull final RecentAppsBlocker recentAppsBlocker,
                                      @NotNull final CollapsePanelScheduler collapsePanelScheduler,
                                      @NotNull final RestrictionPolicy restrictionPolicy,
                                      @NotNull final DisableVoiceDialerFeature disableVoiceDialerFeature,
                                      @NotNull final ApplicationControlSettingsStorage applicationControlSettingsStorage) {
        super(context, applicationManager, logger, lockdownStorage, messageBus, blackListManager, allowedComponents,
                blockedPackages, recentAppsBlocker, disableVoiceDialerFeature, applicationControlManager, collapsePanelScheduler);
        this.settingsStorage = applicationControlSettingsStorage;
        // KioskMode is looked up from the parent's getContext() rather than injected, unlike
        // RestrictionPolicy.
        kioskMode = KioskMode.getInstance(getContext());
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public void startKioskLauncher() {
        getLogger().debug("[SamsungMdm3LockdownManager][clearHistoryAndStartKiosk]");
        // Recent tasks are wiped before the home screen is launched, so the kiosk starts from an
        // empty recent task list.
        kioskMode.wipeRecentTasks();
        launchHomeScreen();
    }

    @Override
    public void refreshLockdownUi() {
        // Only applies restrictions: a stored flag that is false leaves that device setting as it
        // was instead of re-enabling it, so turning a flag off takes effect through
        // releaseLockdownUi, not through another refresh.
        getLogger().debugFormat("[%s][disableSystemUi] Dump system UI storage values {shouldHideSystemBar:%s, shouldDisableStatusBarExpansion:%s, shouldDisableSettingsChanges:%s}",
                getClass(), getLockdownStorage().isHideSystemBar(), getLockdownStorage().isStatusBarExpansionDisabled(),
                getLockdownStorage().isSettingsChangesDisabled());

        // Disable task manager
        kioskMode.allowTaskManager(false);
        // Hide system bar
        if (getLockdownStorage().isHideSystemBar()) {
            kioskMode.hideSystemBar(true);
        }
        // Disables status bar drag down
        if (getLockdownStorage().isStatusBarExpansionDisabled()) {
            restrictionPolicy.allowStatusBarExpansion(false);
        }
        // Disallows settings changes
        if (getLockdownStorage().isSettingsChangesDisabled()) {
            restrictionPolicy.allowSettingsChanges(false);
        }
    }

    @Override
    public void releaseLockdownUi() {
        // Release works from the device's current state rather than LockdownStorage, so a
        // restriction set by an earlier refresh is lifted even if its stored flag has since been
        // cleared; the task manager is re-enabled without any check.
        kioskMode.allowTaskManager(true);
        // Show system bar if hidden
        if (kioskMode.isSystemBarHidden()) {
            kioskMode.hideSystemBar(false);
        }
        // Enable status bar drag down
        if (!restrictionPolicy.isStatusBarExpansionAllowed()) {
            restrictionPolicy.allowStatusBarExpansion(true);
        }

        // Enable settings changes only if settings are not blocked by application control
        // and settings changes are currently disallowed
        if (!settingsStorage.getContainerSettings(Container.empty()).containsPackageName(SETTINGS_PACKAGE_NAME)) {
            // The check above reads only the application control settings stored under
            // Container.empty(); a settings block recorded for another container does not keep
            // settings changes disallowed here.
            if (!restrictionPolicy.isSettingsChangesAllowed(false)) {
                restrictionPolicy.allowSettingsChanges(true);
            }
        }
    }
}
