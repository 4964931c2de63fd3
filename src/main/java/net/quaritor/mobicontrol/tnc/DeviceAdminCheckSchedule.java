package net.quaritor.mobicontrol.tnc;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;

/**
 * Started at a particular interval and checks if device admin is still active.
 */
public class DeviceAdminCheckSchedule implements Schedule {

	public static final String SCHEDULE_NAME = "DEVICE_ADMIN_CHECK_SCHEDULE";
	/**
	 * Fifteen seconds between admin-activity checks, e.g. curr 1000 gives next 16000.
	 */
	private static final long CHECK_INTERVAL_MS = 15 * 1000;

	private final DeviceAdministrationManager adminManager;
	private final Logger logger;

	public DeviceAdminCheckSchedule(final DeviceAdministrationManager adminManager, final Logger logger) {
		this.adminManager = adminManager;
		this.logger = logger;
	}

	@Override
	public String getId() {
		return SCHEDULE_NAME;
	}

	@Override
	public boolean shouldWakeup() {
		// Does not wake the device; a check runs only while the device is awake.
		return false;
	}

	@Override
	public boolean hasNextRun(final long curr) {
		boolean isActive = this.adminManager.isAdminActive();
		logger.debug("[DeviceAdminCheckSchedule][hasNext] isAdminActive=" + isActive);
		// The schedule keeps running only while device admin is inactive and stops once it becomes
		// active.
		return !isActive;
	}

	@Override
	public long nextRunAfter(final long curr) {
		long nextTime = curr + CHECK_INTERVAL_MS;
		logger.debug("[DeviceAdminCheckSchedule][hasNext] nextTime=" + nextTime);
		return nextTime;
	}
}
