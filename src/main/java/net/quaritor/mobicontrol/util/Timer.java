package net.quaritor.mobicontrol.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown in whole seconds that reports each second and the end to its listener, on the main
 * thread. A duration of zero or less means no timeout: such a timer never runs and never completes.
 */
public class Timer {
    private static final long SECOND = 1000L;

    /**
     * Bound to the main looper, so ticks and listener calls run on the main thread whichever
     * thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private int duration;
    private int remaining;
    private boolean stopped = true;
    private TimerListener listener;

    public void setDuration(final int seconds) {
        // A running countdown keeps its old duration until the next start.
        this.duration = seconds;
    }

    public void setListener(final TimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts (or restarts) the countdown from the duration.
     */
    public void start() {
        // A pending tick is removed first, so a restart never runs two tick chains.
        handler.removeCallbacks(tick);
        if (duration <= 0) {
            stopped = true;
            return;
        }
        remaining = duration;
        stopped = false;
        // The first event comes one second after start. With duration 3, ticks report 2 and 1,
        // then completion reports 0.
        handler.postDelayed(tick, SECOND);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public int getRemaining() {
        return stopped && duration <= 0 ? 0 : remaining;
    }

    private void onTick() {
        if (stopped) {
            return;
        }
        remaining--;
        if (remaining > 0) {
            fire(TimerEventType.TIMER_EVENT_TICK);
            handler.postDelayed(tick, SECOND);
        } else {
            remaining = 0;
            // Stopped is set before the listener runs, so it sees isStopped true and may call
            // start to restart.
            stopped = true;
            fire(TimerEventType.TIMER_EVENT_COMPLETE);
        }
    }

    private void fire(final TimerEventType type) {
        if (listener != null) {
            listener.onTimerEvent(type, remaining);
        }
    }
}
