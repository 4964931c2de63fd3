/*
 * Maps each period name used in schedule settings strings to the weekdays it covers.
 * ConnectionScheduleItemParser picks a constant by prefix in declaration order, so reordering the
 * constants can change which one an abbreviation selects.
 */
package net.quaritor.schedule.connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Period {
    EVERYDAY("DAILY", new ArrayList<>(Arrays.asList(Weekday.MONDAY, Weekday.TUESDAY, Weekday.WEDNESDAY,
            Weekday.THURSDAY, Weekday.FRIDAY, Weekday.SATURDAY, Weekday.SUNDAY))),
    WEEKDAYS("WEEKDAY", new ArrayList<>(Arrays.asList(Weekday.MONDAY, Weekday.TUESDAY, Weekday.WEDNESDAY,
            Weekday.THURSDAY, Weekday.FRIDAY))),
    WEEKENDS("WEEKEND", new ArrayList<>(Arrays.asList(Weekday.SATURDAY, Weekday.SUNDAY))),
    MONDAY("MONDAY", new ArrayList<>(Arrays.asList(Weekday.MONDAY))),
    TUESDAY("TUESDAY", new ArrayList<>(Arrays.asList(Weekday.TUESDAY))),
    WEDNESDAY("WEDNESDAY", new ArrayList<>(Arrays.asList(Weekday.WEDNESDAY))),
    THURSDAY("THURSDAY", new ArrayList<>(Arrays.asList(Weekday.THURSDAY))),
    FRIDAY("FRIDAY", new ArrayList<>(Arrays.asList(Weekday.FRIDAY))),
    SATURDAY("SATURDAY", new ArrayList<>(Arrays.asList(Weekday.SATURDAY))),
    SUNDAY("SUNDAY", new ArrayList<>(Arrays.asList(Weekday.SUNDAY))),
    /**
     * The empty day list means an item with this period adds no intervals.
     */
    NONE("-", new ArrayList<>());


    private final String serverName;
    private final List<Weekday> days;

    Period(final String serverName, final List<Weekday> periods) {
        this.serverName = serverName;
        this.days = periods;
    }

    public String getServerName() {
        return serverName;
    }

    public List<Weekday> getDays() {
        // Returns the constant's own list, so a change made by any caller is seen by every later
        // use.
        return days;
    }

}
