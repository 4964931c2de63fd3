/*
 * Policy that applies or removes the MDM logging setup through the log service, running the work
 * as tasks on the Pipeline. apply removes the current log, then reads the settings and configures
 * the service with them. wipe and rollback only remove the log. saveLog copies logs to a path
 * straight away, outside the pipeline, and logs a missing file at debug level instead of throwing.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

import java.io.FileNotFoundException;

public class MdmLogProcessor implements Policy {

	private final MdmLogSettingsProvider configSource;
	private final MdmLogService logFileManager;
	private final Pipeline taskRunner;
	private final Logger logger;

	@Inject
	public MdmLogProcessor(MdmLogSettingsProvider configSource, MdmLogService logFileManager, Pipeline taskRunner,
			Logger logger) {
		this.configSource = configSource;
		this.logFileManager = logFileManager;
		this.taskRunner = taskRunner;
		this.logger = logger;
	}

	@Override
	public void apply() throws PolicyException {
		taskRunner.execute(new SimpleTask<Object, PolicyException>() {
			@Override
			protected void executeInternal() throws PolicyException {
				doApply();
			}
		});
	}

	@Override
	public void wipe() throws PolicyException {
		taskRunner.execute(new SimpleTask<Object, PolicyException>() {
			@Override
			protected void executeInternal() throws PolicyException {
				doWipe();
			}
		});
	}

	@Override
	public void rollback() throws PolicyException {
		wipe();
	}

	public void saveLog(String destPath) {
		try {
			logFileManager.copyLogs(destPath);
		}
		catch (FileNotFoundException e) {
			logger.debugFormat("[MdmLogProcessor][saveLog] Failed to save mdm log", e);
		}
	}

	final void doApply() {
        logger.debug("[MdmLogProcessor][doApply] Removing old logging configuration");

        // The old log is removed before the new settings are read and applied, so configure starts
        // from a removed log.
        logFileManager.removeLog();

		MdmLogConfig settings = configSource.getSettings();
		logger.debugFormat("[MdmLogProcessor][doApply] Applying new logging configuration: %s", settings);
		logFileManager.configure(settings);
	}

	final void doWipe() {
		logFileManager.removeLog();
	}
}
