/*
 * On each scheduled run, copies the logs to the configured path and logs the message for the
 * result code. onRemove does nothing.
 */
package net.quaritor.mobicontrol.logging;

import net.quaritor.mobicontrol.schedule.ScheduleListener;

import java.io.FileNotFoundException;

public class MdmLogScheduleListener implements ScheduleListener {

	private final MdmLogConfig config;
	private final MdmLogService logFileManager;
	private final Logger logger;

	public MdmLogScheduleListener(MdmLogConfig config, MdmLogService logFileManager, Logger logger) {
		this.config = config;
		this.logFileManager = logFileManager;
		this.logger = logger;
	}

	@Override
	public void onSchedule() {
        try {
            // copyLogs returns an integer code, which LogErrorMessages turns into text, with
            // unknown codes reported as an unknown failure.
            int result = logFileManager.copyLogs(config.getLogPath());
            logger.debugFormat("[MdmLogScheduleListener][onSchedule] Log copy, %s",
                    LogErrorMessages.getMessage(result));
        } catch (FileNotFoundException e) {
            logger.error("[MdmLogScheduleListener][onSchedule] Failed to copy log file to " + config.getLogPath(), e);
        }
	}

	@Override
	public void onRemove() {
	}
}
