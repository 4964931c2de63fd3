package net.quaritor.mobicontrol.ui.deviceconfiguration;

import java.util.Timer;

/**
 * Opens the debug screen when the agent version item is long-clicked at least three times
 * within five seconds of the first long click.
 **/

class DebugLongClickListener extends DeviceConfigClickListener {

    /**
     * The counter is read by ClickTimerTask, which checks 3 itself; changing this constant alone
     * changes nothing.
     */
    private static final int LONG_CLICK_THRESHOLD = 3;
    private static final long SHOW_DEBUG_TASK_DELAY = 5000L;

    int clickCounter;
    final DeviceConfigurationFragment fragment;

    private final Timer timer = new Timer();

    DebugLongClickListener(DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick() {
        // Only the first click of a burst schedules the timer; later clicks just count.
        if (clickCounter == 0) {
            final ClickTimerTask task = new ClickTimerTask(this);
            timer.schedule(task, SHOW_DEBUG_TASK_DELAY);
        }

        ++clickCounter;

        return true;
    }
}
