package net.quaritor.mobicontrol.schedule;

/**
 * Callbacks from Scheduler: onSchedule on each alarm, onRemove once when the schedule is cancelled or
 * replaced.
 */
public interface ScheduleListener {

    public void onSchedule();

    public void onRemove();
}
