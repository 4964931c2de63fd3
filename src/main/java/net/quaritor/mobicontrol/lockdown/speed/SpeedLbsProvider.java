/*
 * Location provider that feeds GPS fixes to a single LocationBasedListener, registering it on
 * start and removing it from the LocationManager on stop.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import android.content.Context;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.location.BaseLbsProvider;
import net.quaritor.mobicontrol.location.LbsHandler;
import net.quaritor.mobicontrol.location.LbsSettings;
import net.quaritor.mobicontrol.location.LocationBasedListener;
import net.quaritor.mobicontrol.logging.Logger;

public class SpeedLbsProvider extends BaseLbsProvider {

    private static final int DEFAULT_VALUE = 5;

    private final LocationBasedListener locationListener;

    @Inject
    public SpeedLbsProvider(Context context, Logger logger, @LbsHandler Handler handler, LbsSettings settings) {
        super(context, handler, logger, settings);
        this.locationListener = new LocationBasedListener(false, getHandler(), logger);
    }

    @Override
    protected void stopInternal() {
        // The listener is created once in the constructor, so stop removes the same instance that
        // start registered.
        if (null != locationListener) {
            getLocationManager().removeUpdates(locationListener);
        }
    }

    @Override
    protected void startInternal() {
        LocationProvider gpsProvider = getGpsProvider();
        // Without a GPS provider nothing is registered and start ends after logging, so no
        // location events reach the listener from this start.
        if (gpsProvider == null) {
            logger.errorFormat("[SpeedLbsProvider][startInternal] could not find Mock Gps provider");
            return;
        }

        requestUpdates(gpsProvider, 0L, DEFAULT_VALUE, locationListener);
    }
}
