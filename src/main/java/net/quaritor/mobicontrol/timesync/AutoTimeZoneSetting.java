/*
 * Ties the inherited time-setting preference logic to the auto_time_zone key and to the
 * Settings.System URI built from that key, so one name serves as both the stored preference key
 * and the system setting address.
 */
package net.quaritor.mobicontrol.timesync;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Feature control class to disable/enable auto time zone setting through the 
 * database.
 *
 */
public class AutoTimeZoneSetting extends TimeSettingsPreferences {

    public static final String AUTO_TIME_ZONE_KEY = "auto_time_zone";

    @Inject 
    AutoTimeZoneSetting(final Context context,
                        final SettingsStorage settings,
                        final ThrottledToaster toaster,
                        final Logger logger) {
        super(context, settings, toaster, logger, AUTO_TIME_ZONE_KEY);
        // The URI comes from the same constant passed to super, so the key and the observed
        // setting cannot drift apart.
        setSettingUri(Settings.System.getUriFor(AUTO_TIME_ZONE_KEY));
    }
}
