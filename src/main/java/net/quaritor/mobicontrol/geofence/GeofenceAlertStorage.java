package net.quaritor.mobicontrol.geofence;

import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.COLUMNS;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.EVENT_COLUMN;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.FENCE_ID_COLUMN;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.ID_COLUMN;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.LATITUDE_COLUMN;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.LONGITUDE_COLUMN;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.TABLE_NAME;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.TIMEZONE_COLUMN;
import static net.quaritor.mobicontrol.geofence.GeofenceDbSchema.TIME_COLUMN;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Persists Geofence alerts.
 */
public class GeofenceAlertStorage {
    private final DatabaseProvider databaseHelper;
    private final Logger logger;

    @Inject
    public GeofenceAlertStorage(final DatabaseProvider databaseHelper, final Logger logger) {
        this.databaseHelper = databaseHelper;
        this.logger = logger;
    }

    public void store(final GeofenceAlert data) {
        Preconditions2.checkNotNull(data, "data parameter can't be null.");

        getLogger().debug("[GeofenceAlertStorage][store] - " + data.toString());

        // replace() overwrites a row with a conflicting key instead of failing. The null column
        // hack is unused here because values always contain columns.
        getDatabase().replace(TABLE_NAME, TimeConstants.EMPTY_STRING, toContentValues(data));
        getLogger().debug("[GeofenceAlertStorage][store] - end");
    }

    private static ContentValues toContentValues(final GeofenceAlert data) {
        final ContentValues value = new ContentValues();

        value.put(TIME_COLUMN, data.getTimestamp());
        value.put(EVENT_COLUMN, data.getEvent().toInt());
        value.put(FENCE_ID_COLUMN, data.getFenceId());
        value.put(LATITUDE_COLUMN, data.getLatitude());
        value.put(LONGITUDE_COLUMN, data.getLongitude());
        value.put(TIMEZONE_COLUMN, data.getTimeZone());

        return value;
    }

    public void delete(final GeofenceAlert data) {
        Preconditions2.checkNotNull(data, "data parameter can't be null.");

        getLogger().debug("[GeofenceAlertStorage][delete] - " + data.toString());

        // Only the oldest row matching the alert's timestamp, event and fence is removed, so other
        // alerts created in the same millisecond stay pending.
        getDatabase().delete(TABLE_NAME, ID_COLUMN + " IN (SELECT " + ID_COLUMN + " FROM " + TABLE_NAME
                + " WHERE " + TIME_COLUMN + " = ? AND " + EVENT_COLUMN + " = ? AND " + FENCE_ID_COLUMN + " = ?"
                + " ORDER BY " + ID_COLUMN + " LIMIT 1)", new String[] {String.valueOf(data.getTimestamp()),
                String.valueOf(data.getEvent().toInt()), String.valueOf(data.getFenceId())});

        getLogger().debug("[GeofenceAlertStorage][delete] - end");
    }

    public List<GeofenceAlert> getPendingAlerts() {
        final SQLiteDatabase db = databaseHelper.getDatabase();
        List<GeofenceAlert> data = new ArrayList<>();

        // Ordered by row id, so pending alerts are resent in insertion order.
        final Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, ID_COLUMN);

        // A null cursor yields an empty list.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    data.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
        }

        return data;
    }

    private GeofenceAlert fromCursor(final Cursor cursor) {
        // The columns follow GeofenceDbSchema; a missing column gives index -1 and the read fails.
        final long time = cursor.getLong(cursor.getColumnIndex(TIME_COLUMN));
        final EventType eventType = EventType.fromInt(cursor.getInt(cursor.getColumnIndex(EVENT_COLUMN)));
        final int fenceId = cursor.getInt(cursor.getColumnIndex(FENCE_ID_COLUMN));
        final double latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE_COLUMN));
        final double longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE_COLUMN));
        final String timeZone = cursor.getString(cursor.getColumnIndex(TIMEZONE_COLUMN));

        return new GeofenceAlert(time, eventType, fenceId, latitude, longitude, timeZone);
    }

    protected Logger getLogger() {
        return logger;
    }

    protected SQLiteDatabase getDatabase() {
        return databaseHelper.getDatabase();
    }
}
