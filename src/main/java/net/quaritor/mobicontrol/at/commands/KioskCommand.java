/*
 * Handles kiosk script commands. The first argument names a subcommand, and only "kiosk" does
 * work, taking "on" or "off" as its second argument. "on" leaves admin mode, needs a stored kiosk
 * profile, marks kiosk enabled in storage and then applies the lockdown session. "off" leaves
 * admin mode and rolls the session back. Lockdown and policy exceptions become failure results and
 * are not propagated.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.lockdown.LockdownException;
import net.quaritor.mobicontrol.lockdown.LockdownSession;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Command to process kiosk policy.
 */
public class KioskCommand implements Command {
	private static final String KIOSK_ARG = "kiosk";
	public static final String NOTIFY_NAME = "notify";

	private final AdminModeDirector adminModeDirector;
	private final Logger logger;
	private final DeviceEnvironment environment;
	private final LockdownSession lockdownProcessor;
	private final LockdownStorage lockdownManager;

	@Inject
	KioskCommand(final Logger logger,
				 final DeviceEnvironment environment,
				 final AdminModeDirector adminModeDirector,
				 final LockdownSession lockdownProcessor,
				 final LockdownStorage lockdownManager) {
		this.adminModeDirector = adminModeDirector;
		Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
		Preconditions2.checkNotNull(environment, "environment parameter can't be null.");
		Preconditions2.checkNotNull(lockdownProcessor, "lockdownProcessor parameter can't be null.");
		this.lockdownProcessor = lockdownProcessor;
		this.logger = logger;
		this.environment = environment;
		this.lockdownManager = lockdownManager;
	}

	@Override
	public CommandResult execute(final String[] args) {
		// An empty array fails here; any other first argument is examined below.
		if (args.length < 1) {
			this.logger.errorFormat("too few arguments. args count[%d] ", args.length);
			return CommandResult.failure();
		}

		final String commandName = args[0];
		try {
			if (KIOSK_ARG.equals(commandName)) {
				// "kiosk" needs its on/off value: ["kiosk"] fails, ["kiosk","on"] goes on to
				// processKiosk.
				if (args.length < 2) {
					this.logger.errorFormat("too few arguments. args count[%d] ", args.length);
					return CommandResult.failure();
				}
				return this.processKiosk(args[1]);
			}
			// Subcommand names other than "kiosk" succeed without doing anything.
			return CommandResult.success();
		} catch (LockdownException e) {
			this.logger.error("Failed processing kiosk, err=%s", e);
			return CommandResult.failure();
		} catch (PolicyException pe) {
			logger.error("Feature is not supported", pe);
		}
		return CommandResult.failure();
	}

	private CommandResult processKiosk(final String arg) throws LockdownException, PolicyException {
		String onOff = arg;
		this.logger.errorFormat("[EnableDisableLockdown][processNotifyKiosk]Notify kiosk app. Folder [%s]", this.environment.getDataFolder());
		// Admin mode is left before the value is checked, so even an invalid value such as "maybe"
		// switches to user mode before the failure result.
		exitAdminMode();
		if ("on".equalsIgnoreCase(onOff)) {
			logger.debug("[EnableDisableLockdown][processNotifyKiosk] starting on option...");
			// With no kiosk profile stored, nothing is enabled or applied.
			if (!lockdownManager.hasKioskProfile()) {
				return CommandResult.FAILURE;
			}
			logger.debug("[EnableDisableLockdown][processNotifyKiosk] enabling lockdown...");
			// The enabled flag is written before apply, so if apply throws LockdownException the
			// flag stays set while execute returns failure.
			lockdownManager.setKioskEnabled(true);
			this.lockdownProcessor.apply();
		} else if ("off".equalsIgnoreCase(onOff)) {
			// "off" runs no profile check and does not touch the enabled flag; it only rolls back
			// the session.
			this.lockdownProcessor.rollback();
		} else {
			logger.errorFormat("bad notify kiosk argument: %s", onOff);
			return CommandResult.failure();
		}
		return CommandResult.success();
	}

	private void exitAdminMode() {
		// Only switches when currently in admin mode, so in user mode this does nothing.
		if (this.adminModeDirector.isAdminMode()) {
			this.adminModeDirector.enterUserMode();
		}
	}

}
