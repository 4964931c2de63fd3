/*
 * Represents a schedule that never runs: it keeps only an id, reports no next run for any date and
 * never asks to wake the device.
 */
package net.quaritor.mobicontrol.schedule;

import net.quaritor.mobicontrol.util.Preconditions2;

public class DisabledSchedule implements Schedule {

	private final String id;

	public DisabledSchedule(String scheduleId) {
		Preconditions2.checkNotNull(scheduleId, "scheduleId parameter can't be null or empty.");
		this.id = scheduleId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public boolean shouldWakeup() {
		return false;
	}

	@Override
	public boolean hasNextRun(long afterDate) {
		return false;
	}

	@Override
	public long nextRunAfter(long afterDate) {
		// Returns 0, but Scheduler asks hasNextRun first, which is always false here.
		return 0;
	}

}
