package net.quaritor.mobicontrol.location;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Location source of the agent: GPS and network, as the user has selected them.
 */
public class DefaultLbsProvider extends BaseLbsProvider {
    private final LocationBasedListener gpsListener;
    private final LocationBasedListener networkListener;

    @Inject
    public DefaultLbsProvider(final Context context, final Logger logger, @LbsHandler final Handler handler, final LbsSettings settings) {
        super(context, handler, logger, settings);
        gpsListener = new LocationBasedListener(false, getListener(), logger);
        networkListener = new LocationBasedListener(false, getListener(), logger);
    }

    @Override
    protected void startInternal() {
        // Removing both listeners first means a repeated start never registers a listener twice.
        stopInternal();
        if (getSettings().isGpsSelected()) {
            final LocationProvider gpsProvider = getGpsProvider();
            if (gpsProvider != null) {
                // A minimum time of 0 and a distance of 0 ask for every fix the provider produces.
                requestUpdates(gpsProvider, 0L, 0.0F, gpsListener);
            } else {
                logger.errorFormat("[DefaultLbsProvider][startInternal] could not find GPS provider");
            }
        }
        if (getSettings().isNetworkSelected()) {
            final LocationProvider networkProvider = getLocationManager().getProvider(LocationManager.NETWORK_PROVIDER);
            if (networkProvider != null) {
                requestUpdates(networkProvider, 0L, 0.0F, networkListener);
            } else {
                logger.errorFormat("[DefaultLbsProvider][startInternal] could not find Network provider");
            }
        }
    }

    @Override
    protected void stopInternal() {
        // removeUpdates is called for both listeners, whether or not either was registered.
        getLocationManager().removeUpdates(gpsListener);
        getLocationManager().removeUpdates(networkListener);
    }
}
