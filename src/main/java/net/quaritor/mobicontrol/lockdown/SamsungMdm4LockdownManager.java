/*
 * MDM 4 variant that keeps the MDM 3 lockdown behaviour and also turns multi-window mode off when
 * the lockdown UI is refreshed and back on when it is released. Each override calls the parent
 * first, so the MDM 3 restrictions are already applied or lifted before the multi-window step
 * runs. A KioskMode without allowMultiWindowMode throws NoSuchMethodError, which is caught and
 * logged, so the parent's work still stands.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung MDM 4 kiosk customized lockdown manager.
 */
public class SamsungMdm4LockdownManager extends SamsungMdm3LockdownManager {

    /**
     * A separate KioskMode reference is kept because the parent's kioskMode field is private; as a
     * field initializer it runs only after the parent constructor has returned.
     */
    private final KioskMode kioskMode2 = KioskMode.getInstance(getContext());

    @Inject
    public SamsungMdm4LockdownManager(@NotNull final Context context,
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
        // All dependencies pass straight through, but the MDM 3 constructor takes them in a
        // different order from this one, with applicationControlManager third.
        super(context, applicationManager, applicationControlManager,
                logger, lockdownStorage, messageBus, blackListManager,
                allowedComponents, blockedPackages, recentAppsBlocker,
                collapsePanelScheduler, restrictionPolicy, disableVoiceDialerFeature,
                applicationControlSettingsStorage);
    }

    @Override
    public void refreshLockdownUi() {
        super.refreshLockdownUi();
        // NoSuchMethodError is an Error, not an Exception, so it has to be caught by name; it is
        // thrown when the KioskMode class present at runtime has no allowMultiWindowMode.
        try {
            // Disable multi window mode
            kioskMode2.allowMultiWindowMode(false);
            getLogger().debug("[SamsungMdm4LockdownManager][disableSystemUi] multiWindowMode disabled");
        } catch (NoSuchMethodError error) {
            getLogger().errorFormat("[SamsungMdm4LockdownManager][disableSystemUi] This device does not support allowMultiWindowMode");
        }
    }

    @Override
    public void releaseLockdownUi() {
        super.releaseLockdownUi();
        // Enable multi window mode if device supports
        try {
            // Release mirrors refresh: this step runs after the parent has restored the task
            // manager, system bar, status bar and settings, and it is attempted without checking
            // the current multi-window state.
            kioskMode2.allowMultiWindowMode(true);
            getLogger().debug("[SamsungMdm4LockdownManager][enableSystemUi] multiWindowMode enabled");
        } catch (NoSuchMethodError e) {
            getLogger().errorFormat("[SamsungMdm4LockdownManager][enableSystemUi] This device does not support allowMultiWindowMode");
        }
    }
}
