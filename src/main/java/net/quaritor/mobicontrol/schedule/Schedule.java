package net.quaritor.mobicontrol.schedule;

/**
 * Time arguments and results are millis since epoch, matching Clock.now() and the RTC alarms in
 * Scheduler.
 */
public interface Schedule {

	/**
	 * Id that defines the schedule
	 */
	public String getId();

	/**
	 * True if schedule indicate to wakeup
	 */
	public boolean shouldWakeup();

	/**
	 * Test if schedule has more run dates after a given date
	 * 
	 * @param afterDate
	 *            mills since epoch used as lower date bounds.
	 */
	public boolean hasNextRun(long afterDate);

	/**
	 * Returns the next run date after the given mills since epoch.
	 * 
	 * @param afterDate
	 *            mills since epoch used as lower date bounds.
	 */
	public long nextRunAfter(long afterDate);
}
