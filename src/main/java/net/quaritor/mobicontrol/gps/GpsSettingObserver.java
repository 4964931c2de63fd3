/*
 * Writes the GPS provider state into the secure settings. Once registered on those settings, it
 * answers every change it did not cause itself by switching GPS back on. The Handler given to the
 * constructor sets the thread on which onChange runs.
 */
package net.quaritor.mobicontrol.gps;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class GpsSettingObserver extends ContentObserver {
    private final Context context;
    private final Logger logger;

    @Inject
    GpsSettingObserver(final Context context, final Logger logger, final Handler handler) {
        super(handler);
        this.context = context;
        this.logger = logger;
    }

    public void enableGps() {
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, true);
    }

    public void disableGps() {
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, false);
    }

    @Override
    public void onChange(boolean selfChange) {
        logger.debug("[GPS] Gps Status Change: " + selfChange);
        // Self-caused notifications are ignored; any other change, including GPS being turned off,
        // forces GPS back on.
        if (!selfChange) {
            enableGps();
        }
    }
}
