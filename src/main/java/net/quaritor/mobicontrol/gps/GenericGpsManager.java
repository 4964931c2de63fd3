/*
 * Turns the GPS location provider on or off and, when blocking is requested, keeps it on.
 * setGpsEnabled forwards to the shared GpsSettingObserver. blockGpsChange attaches that same
 * observer to the allowed-providers setting, so outside changes reach its onChange, which switches
 * GPS back on.
 */
package net.quaritor.mobicontrol.gps;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class GenericGpsManager implements GpsBlocker {

    private final Context context;
    private final GpsSettingObserver gpsObserver;
    private final Logger logger;

    @Inject
    public GenericGpsManager(Context context, GpsSettingObserver gpsObserver, Logger logger) {
        this.context = context;
        this.gpsObserver = gpsObserver;
        this.logger = logger;
    }

    @Override
    public void setGpsEnabled(boolean value) {
        if (value) {
            gpsObserver.enableGps();
        } else {
            gpsObserver.disableGps();
        }
    }

    @Override
    public void blockGpsChange(boolean value) {
        if (value) {
            // notifyForDescendants is false, so the observer hears only changes to this exact
            // setting URI.
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);
            logger.debug("[GenericGpsManager][blockGpsChange] Registered GPS Content Observer");
        } else {
            context.getContentResolver().unregisterContentObserver(gpsObserver);
            logger.debug("[GenericGpsManager][blockGpsChange] Unregistered GPS Content Observer");
        }
    }
}
