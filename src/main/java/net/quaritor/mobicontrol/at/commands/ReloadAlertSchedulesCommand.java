/*
 * Ignores its arguments, asks the alert scheduler to rebuild its schedules, and reports success.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.alert.AlertScheduler;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.Preconditions2;

public class ReloadAlertSchedulesCommand implements Command {
	public static final String RELOAD_NAME = "__reloadalertschedules";
	private final AlertScheduler alertEngine;

	@Inject
	public ReloadAlertSchedulesCommand(AlertScheduler alertEngine) {
		Preconditions2.checkNotNull(alertEngine, "alertEngine should not be null");
		this.alertEngine = alertEngine;
	}

	@Override
	public CommandResult execute(final String[] args) {
		// Exceptions from reschedule are not caught here and pass straight out of execute.
		alertEngine.reschedule();
		return CommandResult.success();
	}
}
