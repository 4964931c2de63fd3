package net.quaritor.mobicontrol.geofence;

public class TimeConstants {
    public static final int ZERO_VALUE = 0;
    /**
     * Seconds from 1601-01-01 to 1970-01-01, in milliseconds.
     */
    public static final long EPOCH_OFFSET_MILLIS = (long) (11644473600d * 1000);
    public static final String EMPTY_STRING = "";
}
