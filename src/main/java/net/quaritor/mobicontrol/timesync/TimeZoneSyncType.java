/*
 * Maps integer codes to time zone sync types and back.
 */
package net.quaritor.mobicontrol.timesync;

public enum TimeZoneSyncType {
    UNKNOWN(0),
    SYNC_TIME_ZONE_DS(2),
    SYNC_TIME_ZONE_SNTP(4);
	
    private final int id;
	
    TimeZoneSyncType(final int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    public static TimeZoneSyncType fromInt(final int id) {
        for (final TimeZoneSyncType val : values()) {
            if (val.toInt() == id) {
                return val;
            }
        }
        // A code with no matching constant, such as 1 or 3, maps to UNKNOWN, as 0 does.
        return UNKNOWN;
    }
}
