package net.quaritor.schedule.connection;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * Days of the week, in ISO order.
 */
public enum Weekday {
    MONDAY(DateTimeConstants.MONDAY),
    TUESDAY(DateTimeConstants.TUESDAY),
    WEDNESDAY(DateTimeConstants.WEDNESDAY),
    THURSDAY(DateTimeConstants.THURSDAY),
    FRIDAY(DateTimeConstants.FRIDAY),
    SATURDAY(DateTimeConstants.SATURDAY),
    SUNDAY(DateTimeConstants.SUNDAY);

    private final int dayOfWeek;

    Weekday(final int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Start (midnight) of this weekday in the Monday-to-Sunday week that contains the given date.
     */
    public DateTime getDayStart(final DateTime date) {
        // withDayOfWeek stays in the ISO week of the date. For a Sunday date, MONDAY gives the day
        // six days earlier, at 00:00.
        return date.withDayOfWeek(dayOfWeek).withTimeAtStartOfDay();
    }
}
