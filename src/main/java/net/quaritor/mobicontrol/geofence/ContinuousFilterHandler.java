package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Continuous Filter for Geolocation.
 */
class ContinuousFilterHandler extends GeofenceLocationFilter {

    private static final String TAG = "Continuous_filter";
    private final GeofenceProcessor fenceStore;
    private final GeofenceSettings settings;
    private final GeofenceHandler fenceHandler;
    private final List<Geofence> fences;

    public ContinuousFilterHandler(final GeofenceProcessor fenceStore,
                                   final LbsLocationProvider lbsProvider, final Logger logger, final GeofenceSettings settings,
                                   final GeofenceHandler fenceHandler,
                                   final List<Geofence> fences) {
        super(lbsProvider, logger, settings);

        this.fenceStore = fenceStore;
        this.settings = settings;
        this.fenceHandler = fenceHandler;
        this.fences = fences;
    }

    @Override
    protected void onBetterLocation() {
        final Location location = getBestLocation();

        // The best fix is saved before the fences are checked, so a restart can rebuild inside
        // states from this point even if a handler fails.
        settings.saveLastLocation(LatLng.fromLocation(location), fenceStore.getSettings());

        // Every fence sees the same location; per-fence cooldown and transition rules live in the
        // handler.
        for (final Geofence fence : fences) {
            fenceHandler.handleLocationChange(location, fence);
        }
    }

    @Override
    protected String getFilterName() {
        return TAG;
    }
}
