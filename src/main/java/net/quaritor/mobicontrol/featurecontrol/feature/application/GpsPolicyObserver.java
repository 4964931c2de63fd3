/*
 * Observer for PersistGpsFeature that switches GPS back on when the watched location setting
 * changes while the policy requires GPS.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import net.quaritor.mobicontrol.featurecontrol.SettingsPreferenceObserver;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;

/*
 * watches for the gps setting and determines if we must turn on
 * gps since feature is enabled.
 */
class GpsPolicyObserver extends SettingsPreferenceObserver {
    /**
     * Held so onChange can query and drive the feature's state.
     */
    final PersistGpsFeature feature;

    protected GpsPolicyObserver(final PersistGpsFeature feature, final ThrottledToaster toaster) {
        super(feature, feature.getLogger(), toaster);
        this.feature = feature;
    }

    @Override
    public void onChange(final boolean selfChange) {
        // Changes reported as the observer's own are ignored. Otherwise, if the policy is on and
        // GPS reads off, GPS is re-enabled. Example: the user turns GPS off, onChange fires with
        // selfChange false, isFeatureActive is false, and applyFeatureState writes true.
        if (!selfChange && feature.getFeatureState() && !feature.isFeatureActive(feature.getContext())) {
            feature.getLogger().debugFormat("[%s] GPS policy conflict detected, enabling GPS location ..", PersistGpsFeature.TAG);
            feature.applyFeatureState(feature.getContext(), true);
        }
    }
}
