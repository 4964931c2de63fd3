package net.quaritor.mobicontrol.geofence;

import java.text.DecimalFormat;
import java.util.TimeZone;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.comm.EventType;
import net.quaritor.comm.MessageType;
import net.quaritor.comm.NotifyMsg;

public class GeofenceAlert {
    /**
     * Scales milliseconds to 100-nanosecond ticks: 1 ms = 10,000 ticks.
     */
    public static final double TIME_SCALE = 10000.0;

    public static final String TIME_KEY = "time";
    public static final String TYPE_KEY = "type";
    public static final String FENCE_ID_KEY = "fenceId";
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
    public static final String TIMEZONE_KEY = "TZ";
    public static final String NOTIFICATION_MESSAGE = "Standard Notification Message";
    private static final String MARKER = "#";
    /**
     * The pattern "#" prints a whole number with no grouping or decimals, so the large tick value
     * is not shown in exponent form.
     */
    private static final DecimalFormat TIME_FORMAT = new DecimalFormat(MARKER);

    private final long timestamp;
    private final EventType event;
    private final int fenceId;
    private final double latitude;
    private final double longitude;
    private final String timeZone;

    /**
     * Package-private so storage can rebuild alerts with their original timestamp.
     */
    GeofenceAlert(final long timestamp, EventType event, final int fenceId, final double latitude, final double longitude, final String timeZone) {
        this.timestamp = timestamp;
        this.event = event;
        this.fenceId = fenceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
    }

    public static GeofenceAlert create(final LatLng latLng, final GeofenceRule rule) {
        Preconditions2.checkNotNull(latLng, "location parameter can't be null.");
        Preconditions2.checkNotNull(rule, "rule parameter can't be null.");

        // The event type comes from the rule's exit flag, not from the observed transition; the
        // handler only passes matching rules.
        final EventType event = rule.isExit() ? EventType.EXITED_GEOFENCE : EventType.ENTERED_GEOFENCE;

        return new GeofenceAlert(System.currentTimeMillis(),
                event,
                rule.getFenceId(), latLng.getLatitude(),
                latLng.getLongitude(),
                TimeZone.getDefault().getID());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public EventType getEvent() {
        return event;
    }

    public int getFenceId() {
        return fenceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public NotifyMsg toMessage(final String deviceName, final Logger logger) {
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        final NotifyMsg message = new NotifyMsg(logger, NOTIFICATION_MESSAGE, deviceName, getEvent(), MessageType.GEOFENCE_LOG);

        message.getParams().put(TIME_KEY, formatTime(getTimestamp()));
        // The type is always sent as the string "0".
        message.getParams().put(TYPE_KEY, "0");
        message.getParams().put(FENCE_ID_KEY, getFenceId());
        message.getParams().put(LATITUDE_KEY, getLatitude());
        message.getParams().put(LONGITUDE_KEY, getLongitude());
        message.getParams().put(TIMEZONE_KEY, getTimeZone());

        return message;
    }

    private String formatTime(final long timestamp) {
        // Adds the milliseconds between 1601-01-01 and the Unix epoch (the same value as
        // EPOCH_OFFSET_MILLIS), then converts to ticks. Example: timestamp 0 gives
        // 116444736000000000.
        return TIME_FORMAT.format((timestamp + 1.16444736E13) * TIME_SCALE);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GeofenceAlert");
        sb.append("{time='").append(timestamp).append('\'');
        sb.append(", fenceId='").append(fenceId).append('\'');
        sb.append(", event='").append(event).append('\'');
        sb.append(", latitude='").append(latitude).append('\'');
        sb.append(", longitude='").append(longitude).append('\'');
        sb.append(", TZ='").append(timeZone).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
