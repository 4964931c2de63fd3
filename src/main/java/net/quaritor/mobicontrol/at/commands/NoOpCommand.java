/*
 * Ignores its arguments and always returns a success result, with no other effect.
 */
package net.quaritor.mobicontrol.at.commands;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandException;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * No op command.
 */
public class NoOpCommand implements Command {
	@Override
	public CommandResult execute(final String[] argv) throws CommandException {
		return CommandResult.success();
	}
}
