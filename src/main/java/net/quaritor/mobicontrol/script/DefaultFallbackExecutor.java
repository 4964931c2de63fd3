package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * A keyword the agent does not know is logged and reported to the server as an unsupported script
 * command.
 */
public class DefaultFallbackExecutor implements FallbackExecutor {

    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public DefaultFallbackExecutor(final MessageBus messageBus, final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult executeCommand(final ScriptCommand command) {
        logger.warningFormat("[DefaultFallbackExecutor][executeCommand] unsupported script command: %s", command.getName());
        messageBus.send(DsMessage.createLeveledBusMessage(command.getName(), EventType.SCRIPT_COMMAND_UNSUPPORTED, MessageLevel.WARN));
        return CommandResult.create(ResultType.NOT_SUPPORTED);
    }
}
