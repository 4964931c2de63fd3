/*
 * Script command that ignores its arguments and returns an aborted result every time it is
 * executed.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;

public class AbortPackageCommand implements Command {
    public static final String ABORT_COMMAND_NAME = "abortpkg";

    @Override
    public CommandResult execute(String[] args) {
        return CommandResult.create(ResultType.ABORTED);
    }
}
