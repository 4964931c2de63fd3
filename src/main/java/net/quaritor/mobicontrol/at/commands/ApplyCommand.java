/*
 * Dispatches the apply command to a handler chosen by its first parameter. The first parameter
 * picks an ApplyHandler from an injected map, and the remaining parameters are handed to that
 * handler. Before a handler runs, admin mode is left if it is active. An unknown first parameter
 * is reported to an injected callback and yields failure, and so does an ApplyException thrown by
 * a handler.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Command for executing multiple device specific apply-commands.
 */
public class ApplyCommand implements Command {
    public static final String NAME = "apply";

    private final AdminModeDirector adminModeDirector;
    /**
     * Keyed by the first command parameter and injected under HandlerMapBinding.
     */
    private final Map<String, ApplyHandler> handlers;
    private final StringCallback unsupportedArgHandler;
    private final Logger logger;

    @Inject
    public ApplyCommand(@NotNull AdminModeDirector adminModeDirector,
                        @NotNull @HandlerMapBinding Map<String, ApplyHandler> handlers,
                        @NotNull StringCallback unsupportedArgHandler,
                        @NotNull Logger logger) {
        this.adminModeDirector = adminModeDirector;
        this.handlers = handlers;
        this.unsupportedArgHandler = unsupportedArgHandler;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] params) {
        logger.debugFormat("Received 'apply' command: %s", Arrays.toString(params));
        // This check must come before stripFirstArg, which would otherwise try to allocate an
        // array of length -1.
        if (params.length < 1) {
            logger.errorFormat("Not enough parameters for %s command", NAME);
            return CommandResult.failure();
        }
        String firstParam = params[0];
        // Example: {"k", "a", "b"} gives handlerParams {"a", "b"}. A single parameter gives an
        // empty array.
        String[] handlerParams = stripFirstArg(params);
        if (handlers.containsKey(firstParam)) {
            return runHandler(firstParam, handlerParams);
        }
        logger.errorFormat("%s argument '%s' is not supported", NAME, firstParam);
        unsupportedArgHandler.accept(firstParam);
        return CommandResult.failure();
    }

    private CommandResult runHandler(String firstParam, String[] handlerParams) {
        try {
            // Only switches when admin mode is active, so the handler always runs after the switch
            // to user mode.
            if (adminModeDirector.isAdminMode()) {
                adminModeDirector.enterUserMode();
            }
            ApplyHandler applyHandler = handlers.get(firstParam);
            return applyHandler.apply(handlerParams);
        } catch (ApplyException ex) {
            logger.errorFormat("Failed executing %s command for %s, err=%s", NAME, firstParam, ex);
            return CommandResult.failure();
        }
    }

    private static String[] stripFirstArg(String[] params) {
        String[] strippedParams = new String[params.length - 1];
        System.arraycopy(params, 1, strippedParams, 0, strippedParams.length);
        return strippedParams;
    }
}
