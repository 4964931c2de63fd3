/*
 * Script command that turns its first argument into a foreground or background switch and sends
 * the matching service command on the message bus. Only the parsing and dispatch happen here; the
 * mode change itself is left to whatever listens for those service commands.
 */
package net.quaritor.mobicontrol.agent.command;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

/**
 * Command that switches the agent between foreground and background mode.
 */
public class ForegroundModeCommand implements Command {

    public static final String MODE_NAME = "foregroundmode";

    private static final String ENABLE_VALUE = "enable";
    private static final String TRUE_VALUE = "true";
    private static final String ON_VALUE = "on";

    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public ForegroundModeCommand(final MessageBus messageBus, final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] parameters) {
        // An empty argument list is the only rejected input; it is logged and reported as failure
        // without sending any message.
        if (parameters.length == 0) {
            logger.errorFormat("[ForegroundModeCommand][execute] Invalid number of prams[%d]", parameters.length);
            return CommandResult.failure();
        }

        // Lowercasing makes the match case-insensitive, so "ON" or "True" also select foreground.
        final String value = parameters[0].toLowerCase();
        // Any value outside the four accepted spellings, including "0", "off" or a typo, selects
        // background rather than failing.
        final boolean enable = ("1".equals(value) || ENABLE_VALUE.equals(value) || TRUE_VALUE.equals(value) || ON_VALUE.equals(value));
        if (enable) {
            messageBus.sendMessage(ServiceCommand.SET_FOREGROUND.asMessage());
        } else {
            messageBus.sendMessage(ServiceCommand.SET_BACKGROUND.asMessage());
        }

        // Success means only that a message was sent, not that the mode actually changed.
        return CommandResult.success();
    }

}
