package net.quaritor.mobicontrol.geofence;

/**
 * Database schema for pending Geofence alerts.
 */
class GeofenceDbSchema {
    /**
     * Holds alerts that could not be sent, until the device is ready again.
     */
    protected static final String TABLE_NAME = "pending_geofence_alerts";

    static final String ID_COLUMN = "_id";
    static final String TIME_COLUMN = "time";
    static final String EVENT_COLUMN = "event";
    static final String FENCE_ID_COLUMN = "fenceId";
    static final String LATITUDE_COLUMN = "latitude";
    static final String LONGITUDE_COLUMN = "longitude";
    static final String TIMEZONE_COLUMN = "TZ";

    /**
     * The order of names here is the order of columns returned by queries; readers look columns up
     * by name.
     */
    static final String[] COLUMNS = {ID_COLUMN,
            TIME_COLUMN,
            EVENT_COLUMN,
            FENCE_ID_COLUMN,
            LATITUDE_COLUMN,
            LONGITUDE_COLUMN,
            TIMEZONE_COLUMN};

}
