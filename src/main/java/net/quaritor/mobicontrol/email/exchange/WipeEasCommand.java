/*
 * Handles the "wipeeas" command by asking the email policy processor to wipe, ignoring all
 * parameters, and reports success. A PolicyException is rethrown wrapped in an ApplyException, so
 * no success result is returned in that case.
 */
package net.quaritor.mobicontrol.email.exchange;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.ApplyException;
import net.quaritor.mobicontrol.at.commands.ApplyHandler;
import net.quaritor.mobicontrol.email.EmailPolicyProcessor;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

public class WipeEasCommand implements ApplyHandler {
    public static final String ACTION_WIPE = "wipeeas";

    private final EmailPolicyProcessor manager;

    @Inject
    public WipeEasCommand(@NotNull final EmailPolicyProcessor processor) {
        manager = processor;
    }

    @Override
    public CommandResult apply(final String[] parameters) throws ApplyException {
        try {
            manager.wipe();
        } catch (PolicyException e) {
            throw new ApplyException(e);
        }
        return CommandResult.success();
    }
}
