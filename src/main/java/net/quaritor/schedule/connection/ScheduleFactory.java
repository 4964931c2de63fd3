/*
 * Builds, from the same item list, the pair of schedules that ConnectionScheduleManager registers:
 * one firing at each merged interval's start and one at each end. Their ids are fixed keys built
 * from this class's name, which the manager later uses to remove them from the Scheduler.
 */
package net.quaritor.schedule.connection;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

public final class ScheduleFactory {

    private static final String connectionKey = ScheduleFactory.class.getName() + ".connection";
    private static final String disconnectionKey = ScheduleFactory.class.getName() + ".disconnection";

    private ScheduleFactory() {
    }

    public static DisconnectSchedule connectionSchedule(List<ConnectionScheduleItem> connectIntervals, Logger logger) {
        return new DisconnectSchedule(connectionKey, new WeeklySchedule(connectIntervals), new StartMillisTransformer(), logger);
    }

    public static DisconnectSchedule disconnectionSchedule(List<ConnectionScheduleItem> disconnectIntervals, Logger logger) {
        return new DisconnectSchedule(disconnectionKey, new WeeklySchedule(disconnectIntervals), new EndMillisTransformer(), logger);
    }

}
