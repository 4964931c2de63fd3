package net.quaritor.mobicontrol.geofence;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;

import net.quaritor.mobicontrol.location.BaseLbsProvider;
import net.quaritor.mobicontrol.location.LbsSettings;
import net.quaritor.mobicontrol.location.LocationBasedListener;
import net.quaritor.mobicontrol.logging.Logger;

public class LbsLocationProvider extends BaseLbsProvider {
    /**
     * GPS updates are rate-limited by time only.
     */
    private static final float MIN_DISTANCE_GPS = 0.0F;
    /**
     * Network fixes must move 50 m before an update is delivered, which filters out jitter from
     * coarse cell and Wi-Fi positions.
     */
    private static final float MIN_DISTANCE_NETWORK = 50.0F;

    private final LocationManager locationManager;
    private final LocationBasedListener gpsListener;
    private final LocationBasedListener networkListener;
    private final LbsSettings lbsSettings;
    private final GeofenceSettings settings;

    protected LbsLocationProvider(Context context,
                                  Handler handler,
                                  Logger logger,
                                  LbsSettings lbsSettings,
                                  GeofenceSettings settings) {
        super(context, handler, logger, lbsSettings);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsListener = new LocationBasedListener(false, getListener(), logger);
        networkListener = new LocationBasedListener(false, getListener(), logger);
        this.lbsSettings = lbsSettings;
        this.settings = settings;
    }

    @Override
    protected void startInternal() {
        // Existing listeners are removed before re-registering, so a restart never leaves
        // duplicate registrations.
        stopInternal();

        final LocationProvider gpsProvider = getGpsProvider();

        final boolean isGpsSelected = lbsSettings.isGpsSelected();
        final boolean isNetworkSelected = lbsSettings.isNetworkSelected();

        stopInternal();

        if (isGpsSelected) {
            logger.debug("[GeoLbsProvider][startInternal]  GPS is selected by user");
            // A null provider means no GPS on the device; only an error is logged, and network may
            // still be registered.
            if (gpsProvider != null) {
                final long minTime = settings.getGpsMinUpdateTime();
                requestUpdates(gpsProvider, minTime, MIN_DISTANCE_GPS, gpsListener);
                logger.debugFormat("[GeoLbsProvider][startInternal]Registered for GPS updates: %s MinTimeForGpsUpdates: %d", gpsProvider.getName(), minTime);
            } else {
                logger.errorFormat("[GeoLbsProvider][startInternal] could not create GPS or MockGps provider");
            }
        } else {
            logger.debug("[GeoLbsProvider][startInternal]  GPS is not selected by user");
        }

        if (isNetworkSelected) {
            logger.debug("[DefaultLbsProvider][startInternal]  Network is selected by user");
            final PackageManager packageManager = context.getPackageManager();
            // The feature check guards against devices without location hardware, where the
            // network provider may be unusable.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                final LocationProvider networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
                if (networkProvider != null) {
                    final long minTime = settings.getNetworkMinUpdateTime();
                    requestUpdates(networkProvider, minTime, MIN_DISTANCE_NETWORK, networkListener);
                    logger.debugFormat("[GeoLbsProvider][startInternal]Registered for Network updates: %s MinTimeForGpsUpdates: %d", networkProvider.getName(), minTime);
                } else {
                    logger.errorFormat("[GeoLbsProvider][startInternal] could not create Network provider");
                }
            } else {
                logger.errorFormat("[DefaultLbsProvider][startInternal] Network is not supported");
            }
        } else {
            logger.debug("[DefaultLbsProvider][startInternal]  Network is not selected by user");
        }
    }

    @Override
    protected void stopInternal() {
        // Both listeners are created in the constructor; the null checks only matter if stop runs
        // during construction via the base class.
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }

        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
    }
}
