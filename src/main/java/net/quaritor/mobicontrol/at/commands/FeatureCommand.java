/*
 * Adapts a Policy to the apply-handler contract. With no arguments it applies the policy, and with
 * a first argument of "wipe" it wipes it. Any other input returns failure without touching the
 * policy. A PolicyException from either call is rethrown wrapped in ApplyException.
 */
package net.quaritor.mobicontrol.at.commands;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

/**
 * Command that applies or wipes a feature.
 */
public class FeatureCommand implements ApplyHandler {

    protected static final String WIPE = "wipe";

    private final Policy featureProcessor;

    public FeatureCommand(@NotNull Policy featureProcessor) {
        this.featureProcessor = featureProcessor;
    }

    @Override
    public CommandResult apply(String[] arguments) throws ApplyException {
        try {
            if (arguments.length == 0) {
                featureProcessor.apply();
            } else if ((arguments.length > 0) && (WIPE.equals(arguments[0]))) {
                featureProcessor.wipe();
            } else {
                return CommandResult.failure();
            }
            return CommandResult.success();
        } catch (PolicyException e) {
            throw new ApplyException(e);
        }
    }

}
