package net.quaritor.mobicontrol.schedule;

/**
 * Callbacks from Scheduler: onStart on each alarm, onStop once when the schedule is cancelled or
 * replaced.
 */
public interface ScheduleListener {

    public void onStart();

    public void onStop();
}
