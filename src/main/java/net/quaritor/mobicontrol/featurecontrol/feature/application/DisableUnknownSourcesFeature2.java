/*
 * Controls the secure INSTALL_NON_MARKET_APPS setting, which governs installing apps from outside
 * the store. applyFeatureState writes 1 for true and 0 for false. isFeatureActive counts any
 * stored value above zero as on. The constructor hands the setting's URI to the superclass through
 * setSettingUri.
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
 * Disable unknown sources feature.
 */
@Setting(name = "android.permission.WRITE_SECURE_SETTINGS", type = Secure.class)
public class DisableUnknownSourcesFeature2 extends SettingsFeatureControl {
    private final static String TAG = DisableUnknownSourcesFeature2.class.getSimpleName();

    /**
     * Disable unknown sources feature.
     *
     * @param appContext       context for the application.
     * @param settingsStorage  settingstorage
     * @param throttledToaster toaster
     * @param logger           our logger
     */
    @Inject
    public DisableUnknownSourcesFeature2(final Context appContext, final SettingsStorage settingsStorage, final ThrottledToaster throttledToaster,
                                         final Logger logger) {
        // The stored feature key is DisableUnknownSources, without the 2 that appears in the class
        // name.
        super(appContext, settingsStorage, "DisableUnknownSources", throttledToaster, logger, true);
        // The URI and the value both come from Settings.Secure.
        setSettingUri(Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void applyFeatureState(final Context context, final boolean enabled) {
        // The value is written without first checking the current one.
        Secure.putInt(context.getContentResolver(), Secure.INSTALL_NON_MARKET_APPS, enabled ? 1 : 0);
        getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected boolean isFeatureActive(final Context context) {
        boolean enabled = true;

        try {
            // For instance, a stored 1 reads as true and a stored 0 as false.
            enabled = Secure.getInt(context.getContentResolver(), Secure.INSTALL_NON_MARKET_APPS) > 0;
        } catch (final SettingNotFoundException e) {
            getLogger().errorFormat("[%s] [isPreferenceEnabled] - err, e=%s", TAG, e.getMessage());
            // An absent setting is reported as false, the same as a stored 0.
            enabled = false;
        }
        return enabled;
    }

    @Override
    public String getToastMessage() {
        // Looked up from the string resources each time, using the superclass's context.
        return getContext().getString((StringResourceIds.str_toast_disable_unknown_sources));
    }
}
