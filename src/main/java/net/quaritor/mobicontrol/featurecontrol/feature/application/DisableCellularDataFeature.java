/*
 * Switches cellular data through the secure setting named mobile_data and reports its current
 * value, following the same write, read and toast pattern as the other SettingsFeatureControl
 * subclasses here. Writing uses 1 for true and 0 for false; reading counts any value above zero as
 * on.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/*
 * Disable cellular data feature.
 */
@Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Secure.class)
public class DisableCellularDataFeature extends SettingsFeatureControl {
    private final static String TAG = DisableCellularDataFeature.class.getSimpleName();

    /**
     * Feature key passed to the superclass.
     */
    private final static String KEY = "DisableCellularData";

    /**
     * Disable cellular data feature.
     *
     * @param appContext      context for the application.
     * @param settingsStorage settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public DisableCellularDataFeature(final Context appContext,
                                      final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                      final Logger logger) {
        super(appContext, settingsStorage, KEY, throttledToaster, logger, true);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // The key is a literal string rather than a Secure constant; isFeatureActive must use the
        // identical string, or the two methods would address different settings.
        Secure.putInt(context.getContentResolver(), "mobile_data", enabled ? 1 : 0);
        getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        boolean enabled = true;

        try {
            // Example: a stored 1 yields true and a stored 0 yields false; a value such as 2 would
            // also read as true.
            enabled = Secure.getInt(context.getContentResolver(), "mobile_data") > 0;
        } catch (final SettingNotFoundException e) {
            getLogger().errorFormat("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            // If the setting does not exist yet, getInt throws and the method answers false,
            // treating absence as cellular data off.
            enabled = false;
        }
        return enabled;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString((StringResourceIds.str_toast_disable_mobile_data));
    }
}
