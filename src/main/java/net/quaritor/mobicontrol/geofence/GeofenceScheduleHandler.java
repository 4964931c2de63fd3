/*
 * Responds to scheduler callbacks for one periodic geofence schedule. While the schedule is
 * acquiring, a private location filter tracks and keeps the best fix. On the next non-acquiring
 * callback, tracking stops, that fix is saved as the last location, and each rule is checked
 * against it. So a start callback must come before the evaluating one for any fix to exist.
 */
package net.quaritor.mobicontrol.geofence;

import java.util.List;

import net.quaritor.mobicontrol.location.LbsProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.util.Preconditions2;

public class GeofenceScheduleHandler implements ScheduleListener {

    private final GeofenceSettingStorage storage;
    private final Logger logger;
    private final List<Geofence> rules;
    private final GeofenceHandler ruleHandler;
    final PeriodicGeofenceSchedule schedule;
    private final GeofenceLocationFilter locationFilter;

    public GeofenceScheduleHandler(PeriodicGeofenceSchedule schedule, LbsProvider lbsProvider, Logger logger, GeofenceHandler ruleHandler,
                                   List<Geofence> rules, GeofenceSettingStorage storage) {
        // Rejects a null or empty rule list at construction, since each evaluation loops over
        // these rules.
        Preconditions2.checkArgument((rules != null) && !rules.isEmpty(), "there must be at least one geofence rule");
        this.storage = storage;
        this.schedule = schedule;
        this.logger = logger;
        this.ruleHandler = ruleHandler;
        this.rules = rules;
        // onBetterLocation does nothing, so the filter only records the best fix; the schedule
        // name labels its log lines.
        locationFilter = new GeofenceLocationFilter(lbsProvider, logger, storage.getSettings()) {
            @Override
            protected void onBetterLocation() {

            }

            @Override
            protected String getFilterName() {
                return schedule.getName();
            }
        };
    }

    protected GeofenceSettingStorage getStorage() {
        return storage;
    }

    @Override
    public void onSchedule() {
        if (schedule.isAcquiring()) {
            locationFilter.startTracking();
        } else {
            locationFilter.stopTracking();
            // The best fix stays null if no location arrived while tracking was active, and then
            // no rule is evaluated.
            if (locationFilter.getBestLocation() == null) {
                logger.debugFormat("[%s][onSchedule] best location was null. skipping this scheduled event for schedule: %s",
                        getClass().getName(), schedule.getName());
            } else {
                // The fix is persisted before the rules are handled, so the stored last location
                // matches the position each rule is checked against.
                getStorage().getSettings().saveLastLocation(LatLng.fromLocation(locationFilter.getBestLocation()), getStorage());
                for (Geofence geofence : rules) {
                    ruleHandler.handleLocationChange(locationFilter.getBestLocation(), geofence);
                }
            }
        }
    }

    @Override
    public void onRemove() {
        logger.debugFormat("[%s][onRemove] removing schedule: %s", getClass().getName(), schedule.getName());
        // Stops location updates when the scheduler drops this schedule.
        locationFilter.stopTracking();
        logger.debugFormat("[%s][onRemove] unregistered schedule from LocationManager: %s", getClass().getName(), schedule.getName());
    }

}
