/*
 * Requests connection tear-down by sending DISCONNECT over the message bus. Parameters are
 * ignored.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

/**
 * Command to closing connection
 */

public class DisconnectCommand implements Command {
    public static final String NAME = "disconnect";

    private final Logger logger;
    private final MessageBus broadcaster;

    @Inject
    DisconnectCommand(
            final Logger logger,
            final MessageBus broadcaster) {
        this.logger = logger;
        this.broadcaster = broadcaster;
    }

    @Override
    public CommandResult execute(final String[] params) {
        try {
            // sendChecked raises MessageBusException on a bus error, and that exception is logged
            // and reported as failure instead of success.
            broadcaster.sendChecked(ServiceCommand.DISCONNECT.asMessage());
            return CommandResult.success();
        } catch (MessageBusException e) {
            logger.errorFormat("[%s][execute] - failed sending disconnect message to tear down connection, err=%s", getClass(), e);
            return CommandResult.failure();
        }
    }
}
