/*
 * Turns the secure BACKGROUND_DATA setting on or off and reads it back for the inherited
 * SettingsFeatureControl machinery. applyFeatureState writes 1 or 0, and isFeatureActive treats
 * any stored value above zero as on. getToastMessage supplies the text shown to the user. When and
 * in what order these are called is decided by the superclass.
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

/**
 * Disable background data setting feature.
 */
@Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Secure.class)
public class DisableBackgroundDataSettingFeature extends SettingsFeatureControl {
    private final static String TAG = DisableBackgroundDataSettingFeature.class.getSimpleName();

    /**
     * Feature key handed to the superclass; Enterprise30DisableBackgroundDataFeature passes the
     * identical string.
     */
    private final static String KEY = "DisableBackgroundData";

    /**
     * Disable background data feature.
     *
     * @param appContext      context for the application.
     * @param settingsStorage settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public DisableBackgroundDataSettingFeature(final Context appContext,
                                               final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                               final Logger logger) {
        super(appContext, settingsStorage, KEY, throttledToaster, logger,
                true);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // Maps the flag straight to the stored integer: true writes 1 and false writes 0, with no
        // read of the current value first.
        Secure.putInt(context.getContentResolver(), Secure.BACKGROUND_DATA, enabled ? 1 : 0);
        getLogger().infoFormat("[%s][setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        // The initial true is always overwritten, either by the read or by the catch branch.
        boolean enabled = true;

        try {
            // For example, a stored 1 reads as true and a stored 0 as false; any larger value also
            // reads as true.
            enabled = Secure.getInt(context.getContentResolver(),
                    Secure.BACKGROUND_DATA) > 0;
        } catch (final SettingNotFoundException e) {
            getLogger().errorFormat("[%s][isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            // A device that has never stored BACKGROUND_DATA is reported as off, so a missing
            // setting reads the same as a disabled one.
            enabled = false;
        }
        return enabled;
    }

    @Override
    public String getToastMessage() {
        // Resolved from the string resources each time it is requested, using the context held by
        // the superclass.
        return getContext().getString((StringResourceIds.str_toast_disable_background_data));
    }
}
