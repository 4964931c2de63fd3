package net.quaritor.comm.util;

import android.os.SystemClock;

/**
 * Custom implementation of the timer that is useful for throttling the activity.
 */
public class ElapsedTimer {

	private long lastTick = 0;
	private long elapsed = 0;

	/**
	 * Get the elapsed time between the counter update.
	 *
	 * @return Number of milliseconds between the counter ticks.
	 * @see #update()
	 */
	public synchronized long getElapsed() {
		return elapsed;
	}

	/**
	 * Register the new tick for the counter.
	 *
	 * @return the difference between the ticks.
	 */
	@SuppressWarnings({"checkstyle:magicnumber"})
	public synchronized long update() {
		// uptimeMillis is monotonic and excludes deep sleep, so wall-clock changes do not affect
		// intervals.
		long now = SystemClock.uptimeMillis();
		// Zero marks the first call, which reports 0. After that, ticks at 1000 and 1250 report
		// 250.
		if (lastTick == 0) {
			elapsed = 0;
		} else {
			elapsed = (now - lastTick);
		}
		lastTick = now;
		return elapsed;
	}
}
