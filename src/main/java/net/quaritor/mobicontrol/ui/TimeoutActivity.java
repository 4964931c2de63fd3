/*
 * Base activity that runs a countdown Timer and finishes itself when the countdown completes. The
 * constructors connect the timer's tick and completion events to onTimerTick and onTimerFinished.
 * onPostCreate starts the timer, taking the duration from the TIMEOUT_EXTRA intent extra when it
 * is positive and otherwise keeping the current one. finish cancels a timer that is still running
 * before closing.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;

import net.quaritor.mobicontrol.util.Timer;
import net.quaritor.mobicontrol.util.TimerEventType;
import net.quaritor.mobicontrol.util.TimerListener;

/**
 * Simple activity that will terminate after a default duration has expired.
 */
public abstract class TimeoutActivity extends Activity {
    public static final String TIMEOUT_EXTRA = "net.quaritor.mobicontrol.ui.TimeoutActivity.TIMEOUT";

    private final Timer timer = new Timer();

    protected TimeoutActivity(final int defaultDuration) {
        // Chains to the no-argument constructor so the listener is attached before the default
        // duration is set.
        this();
        this.timer.setDuration(defaultDuration);
    }

    protected TimeoutActivity() {
        this.timer.setListener(new TimerListener() {
            @Override
            public void onTimerEvent(final TimerEventType eventType, final int remaining) {
                switch (eventType) {
                    case TIMER_EVENT_TICK:
                        onTimerTick(remaining);
                        break;

                    case TIMER_EVENT_COMPLETE:
                        onTimerFinished();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public int getTimeLeft() {
        return this.timer.getRemaining();
    }

    /**
     * Non-positive values are ignored; a positive value such as 30 sets the duration and starts
     * the timer right away.
     */
    public void setDefaultTimeout(final int seconds) {
        if (seconds > 0) {
            timer.setDuration(seconds);
            timer.start();
        }
    }

    protected void onTimerFinished() {
        // Skips the call when the activity is already finishing, for example after the user closed
        // it before the countdown ended.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        if (!timer.isStopped()) {
            timer.cancel();
        }

        super.finish();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The -1 default means a missing extra leaves the existing duration in place, and 0 or
        // negative values are ignored in the same way.
        final int duration = getIntent().getIntExtra(TIMEOUT_EXTRA, -1);
        if (duration > 0) {
            timer.setDuration(duration);
        }

        timer.start();
    }

    protected abstract void onTimerTick(final int secondsLeft);
}
