package net.quaritor.mobicontrol.geofence;

import android.location.Location;

import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.location.LocationEvent;
import net.quaritor.mobicontrol.location.LocationEventListener;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Responsible for filtering locations and tracking the best location
 */
public abstract class GeofenceLocationFilter implements LocationEventListener {

    private final Logger logger;
    private final LbsProvider locationSource;
    private final GeofenceSettings settings;
    private Location bestLocation;
    private boolean active;

    protected GeofenceLocationFilter(LbsProvider locationSource, Logger logger, GeofenceSettings settings) {
        this.logger = logger;
        this.locationSource = locationSource;
        this.settings = settings;
    }

    @Override
    public void onLocationEvent(LocationEvent locationEvent) {
        Location location = locationEvent.getLocation();
        logger.debug("[GeofenceLocationFilter][onLocationChanged] filter:" + getFilterName() + " location: " + location);
        if (active && isBetterLocation(location)) {
            logger.debug("[GeofenceLocationFilter][onLocationChanged] location is better for filter:" + getFilterName());
            bestLocation = location;
            onBetterLocation();
        }
    }

    /**
     * Invoked when the new location was better that the best location since the filter started
     */
    protected abstract void onBetterLocation();

    /**
     * Returns a name for the filter
     */
    protected abstract String getFilterName();

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location The new Location that you want to evaluate
     */
    protected boolean isBetterLocation(Location location) {
        // A new location is always better than no location
        if (bestLocation == null) {
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = getTimeDelta(location);
        // A fix more than the significant time delta newer than the best one always wins, whatever
        // its accuracy.
        if (isTimeDeltaSignificant(timeDelta)) {
            return true;
        }
        // A fix more than the significant time delta older than the best one is always rejected.
        if (isTimeDeltaNegativeSignificant(timeDelta)) {
            return false;
        }
        boolean isNewer = isTimeDeltaPositive(timeDelta);

        // Otherwise weigh accuracy, recency and provider against the current best location
        if (!isAccuracyChangeInsignificant(location) && (!isNewer || isAccuracyWorse(location))
                && (!isNewer || isAccuracyWorseThanThreshold(location) || !isSameProvider(location))) {
            return false;
        }
        return true;
    }

    private long getTimeDelta(Location location) {
        // Milliseconds; positive means the new fix is newer. Only called once bestLocation is
        // non-null.
        return location.getTime() - bestLocation.getTime();
    }

    private boolean isTimeDeltaPositive(long timeDelta) {
        return timeDelta > 0;
    }

    private boolean isAccuracyWorseThanThreshold(Location location) {
        return getAccuracyDelta(location) > settings.getAccuracyThreshold();
    }

    private boolean isAccuracyWorse(Location location) {
        return getAccuracyDelta(location) > 0;
    }

    private int getAccuracyDelta(Location location) {
        // Accuracy is a radius, so a positive delta means the new fix is less accurate; the cast
        // truncates toward zero, e.g. 12.9 - 3.0 gives 9.
        return (int) (location.getAccuracy() - bestLocation.getAccuracy());
    }

    private boolean isAccuracyChangeInsignificant(Location location) {
        // Despite the name, this is true whenever accuracy improved or worsened by no more than
        // the configured minimum.
        return getAccuracyDelta(location) <= settings.getMinAccuracyImprovement();
    }

    private boolean isSameProvider(Location location) {
        return providersEqual(location.getProvider(), bestLocation.getProvider());
    }

    private boolean isTimeDeltaNegativeSignificant(long timeDelta) {
        return timeDelta < -settings.getSignificantTimeDelta();
    }

    private boolean isTimeDeltaSignificant(long timeDelta) {
        return timeDelta > settings.getSignificantTimeDelta();
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean providersEqual(String provider1, String provider2) {
        // Two null providers count as equal.
        return (provider1 == null) ? (provider2 == null) : (provider1.equals(provider2));
    }

    public void startTracking() {
        // The source is started before the filter is marked active, so events arriving in between
        // are ignored. bestLocation is kept from any previous run and is not reset here.
        locationSource.start(this);
        active = true;
        logger.debugFormat("[GeofenceLocationFilter] MinimumAccuracyChange: %d AccuracyThreshold: %d SignificantTimeDelta: %d",
                settings.getMinAccuracyImprovement(), settings.getAccuracyThreshold(), settings.getSignificantTimeDelta());
    }

    public void stopTracking() {
        // Deactivate first so events delivered while the source stops are dropped.
        active = false;
        locationSource.stop();
    }

    /**
     * Null until the first accepted fix since construction.
     */
    public Location getBestLocation() {
        return bestLocation;
    }
}
