/*
 * Script command that ignores its arguments and always returns a TERMINATED result, which
 * checkStatus in the installer base maps to InstallResult.TERMINATED.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;

/**
 * finishpkg command. This command terminates the running package script.
 */
public class FinishPackageCommand implements Command {
    public static final String finishCommand = "finishpkg";

    @Override
    public CommandResult execute(String[] arguments) {
        return CommandResult.create(ResultType.TERMINATED);
    }
}
