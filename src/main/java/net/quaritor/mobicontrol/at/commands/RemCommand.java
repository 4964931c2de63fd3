/*
 * Comment command that does nothing: execute ignores its parameters and always returns success.
 */
package net.quaritor.mobicontrol.at.commands;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Comment command.
 */
public class RemCommand implements Command {

    public static final String REM_KEYWORD = "rem";
    public static final String COMMENT_MARK = ";";

    @Override
    public CommandResult execute(final String[] params) {
        return CommandResult.success();
    }
}
