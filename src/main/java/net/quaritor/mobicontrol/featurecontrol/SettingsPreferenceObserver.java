/*
 * ContentObserver that keeps a SettingsFeatureControl enforced. When a change arrives from
 * elsewhere while the feature is enforced and the setting is on, it turns the setting off again
 * and shows the feature's message through the throttled toaster.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.database.ContentObserver;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class SettingsPreferenceObserver extends ContentObserver {

    private final SettingsFeatureControl feature;
    private final ThrottledToaster toaster;
	private final Logger logger;

	protected SettingsPreferenceObserver(final SettingsFeatureControl feature, final Logger logger, final ThrottledToaster toaster) {
        // With a null Handler, ContentObserver delivers onChange on a binder thread rather than
        // through a looper, so the feature calls in onChange run off the main thread.
        super(null);
		this.logger = logger;
		Preconditions2.checkNotNull(feature, "preferenceFeature parameter can't be null.");
        Preconditions2.checkNotNull(toaster, "toaster parameter can't be null.");
        this.feature = feature;
        this.toaster = toaster;
	}

    @Override
    public void onChange(final boolean selfChange) {
        // A notification that arrives after the write below finds the setting already off and does
        // nothing, so the write does not loop.
        if(!selfChange){
            // Let's cancel an observed feature, and send a message to user
            final Context context = feature.getContext();
			logger.debugFormat("[SettingsPreferenceObserver][onChange] Feature uri: %s, current state: %s", feature.getSettingUri(), feature.getFeatureState());
            if(feature.getFeatureState()) {
                if(feature.isFeatureActive(context)) {
                    // Disabling the feature
                    feature.applyFeatureState(context, false);
					logger.debug("[SettingsPreferenceObserver][onChange] Disabling feature");
                    toaster.show(feature.getToastMessage());
                }
            }
        }
    }
}
