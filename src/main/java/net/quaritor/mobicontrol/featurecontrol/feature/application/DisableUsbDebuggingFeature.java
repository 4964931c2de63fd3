/*
 * Controls the secure ADB_ENABLED setting. The constructor registers that setting's URI with the
 * superclass. isFeatureActive reads the setting as on when its stored value is above zero, and
 * applyFeatureState writes 1 or 0. When these are invoked is left to SettingsFeatureControl.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.Context;
import android.provider.Settings;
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
 * Disable usb debugging feature.
 */
@Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Secure.class)
public class DisableUsbDebuggingFeature extends SettingsFeatureControl {
    private final static String TAG = DisableUsbDebuggingFeature.class.getSimpleName();

    /**
     * Feature key given to the superclass; it spells USB in capitals, unlike the class name.
     */
    private final static String KEY = "DisableUSBDebugging";

    /**
     * Disable USB debugging feature.
     *
     * @param appContext       context for the application.
     * @param settingsStorage  settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public DisableUsbDebuggingFeature(final Context appContext, final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                      final Logger logger) {
        super(appContext, settingsStorage, KEY, throttledToaster, logger, true);

        // Same secure key as the one read and written below, so the URI handed to the superclass
        // and the value checked here refer to one setting.
        setSettingUri(Settings.Secure.getUriFor(Settings.Secure.ADB_ENABLED));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        boolean enabled = true;

        try {
            // Example: a stored 1 gives true and a stored 0 gives false.
            enabled = Secure.getInt(context.getContentResolver(), Secure.ADB_ENABLED) > 0;
        } catch (final SettingNotFoundException e) {
            getLogger().errorFormat("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            // If ADB_ENABLED has never been stored, the method reports debugging as off.
            enabled = false;
        }
        return enabled;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // true writes 1 and false writes 0; the current value is not checked before writing.
        Secure.putInt(context.getContentResolver(), Secure.ADB_ENABLED, enabled ? 1 : 0);
        getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @Override
    public String getToastMessage() {
        return getContext().getString((StringResourceIds.str_toast_disable_usb_debugging));
    }
}
