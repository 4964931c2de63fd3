package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

/**
 * Script command "installpackage" that installs a package file already on the device.
 */
public class InstallPackageFileCommand implements Command {


    public static final String installCommand = "installpackage";

    private final SotiPackageProcessor packageProcessor;
    private final Logger logger;

    /**
     * Construct command instance.
     *
     * @param packageProcessor  Package processor instance.
     * @param logger            Logger instance.
     */
    @Inject
    InstallPackageFileCommand(@NotNull final SotiPackageProcessor packageProcessor,
                          @NotNull final Logger logger) {
        this.packageProcessor = packageProcessor;
        this.logger = logger;
    }
    /**
     * Needs at least one argument, the package file name, and ignores the rest. It fails when the
     * file does not exist or the install request could not be made.
     */
    @Override
    public CommandResult execute(String[] arguments) {
        logger.debugFormat("[InstallPackageFileCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));
        if (arguments.length < 1) {
            logger.errorFormat("Not enough parameters for %s", installCommand);
            return CommandResult.failure();
        }

        try {
            // Only a return of 0 counts as success. -1 for a missing file, or any other code,
            // falls through to failure.
            if (packageProcessor.installFromFile(arguments[0]) == 0) {
                return CommandResult.success();
            }
        } catch (MobiControlException e) {
            // The exception is logged and not rethrown, so the script sees a plain failure.
            logger.error("InstallApplication failed", e);
        }

        return CommandResult.failure();
    }
}
