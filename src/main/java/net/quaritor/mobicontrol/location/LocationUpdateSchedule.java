/*
 * Drives a repeating location cycle between startTime and endTime. Each nextRunAfter call flips
 * the acquiring flag, so runs alternate between an acquiring step and a processing step one minute
 * after the period boundary. hasNextRun keeps returning true while acquiring, so the paired
 * processing run is not dropped near endTime.
 */
package net.quaritor.mobicontrol.location;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Repeating schedule that alternates between an acquiring step and a processing step; the
 * acquiring flag records which step the last nextRunAfter call returned.
 */
public class LocationUpdateSchedule implements Schedule {
	public static final long MIN_PERIOD_MS = 60 * 1000;

	private final String name;
	private final long startTime;
	private final long endTime;
	private final long period;
	private final Logger logger;

	private boolean acquiring;

	public LocationUpdateSchedule(String name, long startTime, long endTime, long updatePeriod, Logger logger) {
		// The period must be strictly above one minute, so the processing run at the boundary plus
		// one minute falls before the next acquiring run.
		Preconditions2.checkArgument(startTime < endTime, "start time must be before end time"); //$NON-NLS-1$
		Preconditions2.checkArgument(updatePeriod > MIN_PERIOD_MS, "location update period must be greater than "
				+ Long.toString(MIN_PERIOD_MS)
				+ " milliseconds"); //$NON-NLS-1$

		this.name = name;
		this.startTime = startTime;
		this.endTime = endTime;
		this.period = updatePeriod;
		this.logger = logger;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public boolean shouldWakeup() {
		return true;
	}

	@Override
	public boolean hasNextRun(long time) {
		return acquiring || time + period < endTime;
	}

	@Override
	public long nextRunAfter(long time) {
		long result;

		if (startTime > time) {
			acquiring = true;
			logger.debugFormat("[%s][scheduler : %s][getNextTime] for ACQUIRING LOCATION UPDATE", getClass(), //$NON-NLS-1$
					getName());
			result = startTime;
		} else {
			// Example with period 300000 and startTime 0: at 650000, diff is 50000, so an
			// acquiring call returns 660000 for processing. The next call from 660000 has diff
			// 60000 and returns 900000 for acquiring.
			long diff = (time - startTime) % period;

			if (acquiring) {
				acquiring = false;
				logger.debugFormat("[%s][scheduler : %s][getNextTime] for LOCATION PROCESSING", getClass(), //$NON-NLS-1$
						getName());
				result = time - diff + MIN_PERIOD_MS;
			} else {
				acquiring = true;
				logger.debugFormat("[%s][scheduler : %s][getNextTime] for ACQUIRING LOCATION UPDATE", getClass(), //$NON-NLS-1$
						getName());
				result = time - diff + period;
			}
		}

		return result;
	}

	public boolean isAcquiring() {
		return acquiring;
	}
}
