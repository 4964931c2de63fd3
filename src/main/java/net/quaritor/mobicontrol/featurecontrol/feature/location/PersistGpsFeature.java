/*
 * Locks GPS on and blocks the user from changing it through LocationPolicy. The feature counts as
 * on only when GPS is running and state changes are disallowed. Setting it first compares the
 * request with that reading and does nothing when they already match.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.location;

import android.app.enterprise.LocationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * A Samsung specific feature which provides the ability to lock GPS so that the user cannot change the
 * on/off state of GPS hardware within the device. This always starts GPS out in the on state to start.
 */
public class PersistGpsFeature extends BaseFeature {
    private final LocationPolicy locationPolicy;

    @Inject
    public PersistGpsFeature(@NotNull final LocationPolicy locationPolicy,
                             @NotNull final SettingsStorage settingsStorage,
                             @NotNull final Logger logger) {
        super(settingsStorage, createKey("PersistGps"), logger);
        this.locationPolicy = locationPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Example: GPS on but changes still allowed reads as false, so a later enable request
        // starts GPS and locks it again.
        return locationPolicy.isGPSOn() && !locationPolicy.isGPSStateChangeAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enablePersist) throws FeatureException {
        if (getFeatureState() == enablePersist) {
            getLogger().debugFormat("[MdmV3EnableGpsPersistFeature][setFeatureState] Current feature state is %s, no changes required", getFeatureState());
        } else if (enablePersist) {
            // GPS is started before changes are locked, so the locked state is on.
            final boolean startGpsResult = locationPolicy.startGPS(true);
            final boolean changesDisabledResult = locationPolicy.setGPSStateChangeAllowed(false);
            getLogger().debugFormat("[MdmV3EnableGpsPersistFeature][setFeatureState] Set Persistence On. Started: %s, changes restricted: %s",
                    startGpsResult, changesDisabledResult);
        } else {
            // Turning persistence off only lifts the lock. GPS is left running, since this branch
            // is reached only when the feature read true.
            final boolean setGpsStateChangeAllowedResult = locationPolicy.setGPSStateChangeAllowed(true);
            getLogger().debugFormat("[MdmV3EnableGpsPersistFeature][setFeatureState] Allowing changes, result: %s", setGpsStateChangeAllowedResult);
        }
    }
}
