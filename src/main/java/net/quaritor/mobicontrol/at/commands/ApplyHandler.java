package net.quaritor.mobicontrol.at.commands;

import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Handler interface for the apply-command.
 */
public interface ApplyHandler {

    /**
     * Apply action to device using given parameters.
     *
     * @param params Apply-command specific parameters.
     * @return Result of the apply action.
     * @throws ApplyException If unexpected errors occur.
     */
    CommandResult apply(String[] params) throws ApplyException;
}
