package net.quaritor.mobicontrol.geofence;

import net.quaritor.mobicontrol.location.LocationUpdateSchedule;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The {@link PeriodicGeofenceSchedule} track the details of a Geofence scheduled rule,
 * when the rule is just going to acquire position periodically between a start and end time.
 */
public class PeriodicGeofenceSchedule extends LocationUpdateSchedule {

    private final int scheduleId;

    public PeriodicGeofenceSchedule(int scheduleId, long startTime, long endTime, long acquirePeriod, Logger logger) {
        // The name is the storage prefix plus the id, matching the settings key the parameters
        // were read from, e.g. id 3 gives the prefix followed by "3".
        super(GeofenceSettingStorage.SCHEDULE_NAME_PREFIX + scheduleId, startTime, endTime, acquirePeriod, logger);
        this.scheduleId = scheduleId;
    }

    public int getScheduleId() {
        return scheduleId;
    }
}
