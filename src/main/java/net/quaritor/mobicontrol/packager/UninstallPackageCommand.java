/*
 * Script command that uninstalls the package in the file named by its first argument through the
 * package processor, and turns the outcome into a CommandResult.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Uninstalls package.
 *
 * @id __uninstallpackage
 *
 * @args file
 *
 * @usage __uninstallpackage file.pkg
 */
public class UninstallPackageCommand implements Command {

    public static final String COMMAND_NAME = "__uninstallpackage";

    private final SotiPackageProcessor packageInstaller;
    private final Logger logger;

    @Inject
    UninstallPackageCommand(final SotiPackageProcessor packageInstaller, final Logger logger) {
        this.packageInstaller = packageInstaller;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        CommandResult result;

        // With no arguments nothing is attempted and the command fails; any arguments after the
        // first are ignored.
        if (args.length == 0) {
            logger.errorFormat("Not enough parameters for %s: %s", COMMAND_NAME, Arrays.toString(args));
            result = CommandResult.failure();
        } else {
            final String fileName = args[0];
            // Success is assumed up front and is replaced by failure only when the processor
            // throws MobiControlException; other exceptions propagate to the caller.
            result = CommandResult.success();

            try {
                packageInstaller.uninstallFromFile(fileName);
            } catch (final MobiControlException e) {
                logger.error("Cannot uninstall package:", e);
                result = CommandResult.failure();
            }
        }

        return result;
    }

}
