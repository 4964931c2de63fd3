package net.quaritor.mobicontrol.script.commands.file;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * "restartagent": rolls the agent back and ends its process; the service restart alarm starts it
 * again.
 */
public class RestartAgentCommand implements Command {

    public static final String NAME = "restartagent";

    private final Logger logger;

    @Inject
    public RestartAgentCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        logger.info("[RestartAgentCommand][execute] restarting the agent");
        // Arguments are ignored. Success is reported only if rollbackAndRestart returns to this
        // point.
        BaseApplication.rollbackAndRestart();
        return CommandResult.success();
    }
}
