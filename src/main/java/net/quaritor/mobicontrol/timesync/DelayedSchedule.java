/*
 * A Schedule whose next run lies a fixed offset after whatever time it is given, never asks for a
 * wakeup, and reports no further runs once the offset is zero.
 */
package net.quaritor.mobicontrol.timesync;

import net.quaritor.mobicontrol.schedule.Schedule;

public class DelayedSchedule implements Schedule {
    private long time;

    public DelayedSchedule(final long time) {
        this.time = time;
    }
    @Override
    public String getId() {
        return DelayedSchedule.class.getCanonicalName();
    }

    @Override
    public boolean shouldWakeup() {
        return false;
    }

    @Override
    public boolean hasNextRun(final long l) {
        // A zero offset stops the schedule, whatever l is.
        return time != 0;
    }

    @Override
    public long nextRunAfter(final long l) {
        // The offset is added to l, not compared with it: time 5000 and l 1000 give 6000.
        return time + l;
    }

    public void setTime(final long time) {
        this.time = time;
    }
}
