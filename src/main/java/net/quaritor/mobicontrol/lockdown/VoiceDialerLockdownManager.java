/*
 * Extends EnterpriseLockdownManager so that the DisableVoiceDialerFeature is applied again after
 * each lockdown start and each stop. If the feature fails, the error is logged and not rethrown,
 * so start and stop still finish normally. If the parent's start or stop throws LockdownException,
 * the feature step is skipped.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;

public class VoiceDialerLockdownManager extends EnterpriseLockdownManager {

    private final DisableVoiceDialerFeature applicationFeature;

    @Inject
    public VoiceDialerLockdownManager(Context context, ApplicationManager applicationManager, Logger logger,
                                      LockdownStorage lockdownStorage, MessageBus messageBus,
                                      PollingBlacklistManager blacklistDownloader,
                                      @Named("allowed Components") List<String> allowedComponents,
                                      @Named("Blocked Packages") List<String> blockedPackages,
                                      RecentAppsBlocker recentAppsBlocker, DisableVoiceDialerFeature applicationFeature,
                                      ApplicationControlManager applicationControlManager,
                                      CollapsePanelScheduler collapsePanelScheduler) {
        super(context, applicationManager, applicationControlManager, logger, lockdownStorage, messageBus, blacklistDownloader, allowedComponents, blockedPackages, recentAppsBlocker,
                collapsePanelScheduler);
        this.applicationFeature = applicationFeature;
    }

    @Override
    public void start() throws LockdownException {
        // The parent start runs first, so the feature is applied only once the lockdown has
        // started.
        super.start();
        applyVoiceDialerFeature();
    }

    private void applyVoiceDialerFeature() {
        try {
            // FeatureException is caught here, so a failure to apply the feature never turns into
            // a LockdownException for the caller.
            applicationFeature.apply();
        } catch (FeatureException e) {
            getLogger().error("Error applying Voice Dialer Feature", e);
        }
    }

    @Override
    public synchronized void stop() throws LockdownException {
        super.stop();
        // The same apply call runs after stop as after start, so it must follow the parent stop to
        // see the state that stop leaves.
        applyVoiceDialerFeature();
    }
}
