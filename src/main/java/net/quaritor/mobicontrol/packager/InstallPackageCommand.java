/*
 * Handles the package command by passing its first argument to the injected package processor and
 * turning the outcome into a command result. Missing arguments, a nonzero return from install, or
 * a MobiControlException all end in failure. Only a return of zero gives success.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.at.commands.ApplyException;
import net.quaritor.mobicontrol.at.commands.ApplyHandler;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Command executor for {@link #INSTALL_COMMAND_NAME} command.
 */
public class InstallPackageCommand implements ApplyHandler {
    public static final String INSTALL_COMMAND_NAME = "package";

    private final SotiPackageProcessor packager;
    private final Logger logger;

    /**
     * Guice supplies both collaborators, and each is checked for null before it is stored.
     */
    @Inject
    InstallPackageCommand(@NotNull final SotiPackageProcessor packager, @NotNull final Logger logger) {
        Preconditions2.checkNotNull(packager);
        Preconditions2.checkNotNull(logger);

        this.packager = packager;
        this.logger = logger;
    }

    @Override
    public CommandResult apply(String[] args) throws ApplyException {
        logger.debugFormat("[InstallPackageCommand][execute] - begin - arguments: %s", Arrays.toString(args));
        // The exception is caught and logged rather than rethrown, so a processor failure reaches
        // the caller as a failure result, not as an ApplyException.
        try {
            if (args.length < 1) {
                logger.errorFormat("[InstallPackageCommand][execute] Not enough parameters for %s", INSTALL_COMMAND_NAME);
                return CommandResult.failure();
            }

            // Any further arguments are ignored.
            if (0 == packager.install(args[0]))
                return CommandResult.success();
        } catch (MobiControlException e) {
            logger.error("[InstallPackageCommand][execute] InstallApplication failed", e);
        }
        return CommandResult.failure();

    }
}
