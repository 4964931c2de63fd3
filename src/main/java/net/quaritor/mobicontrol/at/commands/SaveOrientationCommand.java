/*
 * Saves the kiosk orientation from a script argument into settings and then sends a local
 * "change.lockdown.orientation" broadcast inside the app process. Exactly one argument is
 * accepted; any other count only logs an error.
 */
package net.quaritor.mobicontrol.at.commands;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

/**
 * Command to process kiosk mode orientation param.
 */
public class SaveOrientationCommand implements Command {
	public static final String ORIENTATION_NAME = "lockdownorientation";

	private final SettingsStorage settings;
	private final Logger logger;
	private final LocalBroadcastManager broadcastManager;

	@Inject
	SaveOrientationCommand(final SettingsStorage settings,
						   final Logger logger, final LocalBroadcastManager broadcastManager) {
		this.settings = settings;
		this.logger = logger;
		this.broadcastManager = broadcastManager;
	}

	@Override
	public CommandResult execute(final String[] argv) {
		saveOrientation(argv);
		// Success is returned even when the arguments were rejected, so the result does not show
		// whether anything was stored.
		return CommandResult.success();
	}

	private void saveOrientation(final String[] argv) {
		// A null array counts as zero arguments and does not throw. A single value is stored as
		// given, with no validation.
		if ((argv == null ? 0 : argv.length) == 1) {
			final String orientation = argv[0];
			logger.debugFormat("saveOrientation lockdownorientation=%s", orientation);
			settings.putValue(AgentConstants.KIOSK_ORIENTATION_SETTING, SettingsValue.fromString(orientation));
			// Sent only after the setting is written, and only when a value was stored.
			broadcastManager.sendBroadcast(new Intent ("change.lockdown.orientation"));
		} else {
			logger.errorFormat("saveOrientation failed [%s]", Arrays.toString(argv));
		}
	}

}
