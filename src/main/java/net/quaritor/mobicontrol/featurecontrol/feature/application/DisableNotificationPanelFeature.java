/*
 * Ties the notification panel restriction to a CollapsePanelScheduler: turning the feature on
 * starts the scheduler and turning it off stops it. The state is kept only in memory in
 * featureEnabled, which getFeatureState returns without querying the scheduler.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Disable notification panel feature.
 */
public class DisableNotificationPanelFeature extends BaseFeature {
    private final CollapsePanelScheduler kioskController;
    /**
     * Starts false, so the feature reports off until setFeatureState is first called.
     */
    private boolean featureEnabled;

    /**
     * Constructor for {@link DisableNotificationPanelFeature}.
     *
     * @param kioskController the controller
     * @param settingsStorage the settings storage
     * @param logger          our logger
     */
    @Inject
    public DisableNotificationPanelFeature(final CollapsePanelScheduler kioskController, final SettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, createKey("DisableNotificationPanel"), logger);
        this.kioskController = kioskController;
    }

    @Override
    public boolean getFeatureState() {
        return featureEnabled;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        featureEnabled = enabled;
        // Every call, including a repeat with the same value, forwards to start or stop.
        if (featureEnabled) {
            kioskController.start();
        } else {
            kioskController.stop();
        }
    }
}
