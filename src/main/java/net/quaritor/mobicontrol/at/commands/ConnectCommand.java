/*
 * Triggers a silent connection by sending CONNECT_SILENT over the message bus. The message is sent
 * only when the agent is registered and either the connection schedule allows it or the force flag
 * is given. An unregistered or schedule-blocked agent, or a failed send, yields a failure result.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.schedule.connection.ConnectionScheduleManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of AT command for triggering a connection
 */
public class ConnectCommand implements Command {
    public static final String NAME = "connect";

    /**
     * Compared case-insensitively against the first parameter only, so "-F" also forces a
     * connection. Later parameters are ignored.
     */
    private static final String FORCE_FLAG = "-f";

    private final Logger logger;
    private final MessageBus broadcaster;
    private final AgentManager stateProvider;
    private final ConnectionScheduleManager modeChecker;

    @Inject
    ConnectCommand(
            @NotNull final ConnectionScheduleManager modeChecker,
            @NotNull final AgentManager stateProvider,
            @NotNull final MessageBus broadcaster,
            @NotNull final Logger logger) {
        this.logger = logger;
        this.broadcaster = broadcaster;
        this.stateProvider = stateProvider;
        this.modeChecker = modeChecker;
    }

    @Override
    public CommandResult execute(final String[] params) {
        boolean forceConnection = false;

        if (params.length > 0) {
            if (FORCE_FLAG.equalsIgnoreCase(params[0])) {
                forceConnection = true;
            }
        }

        // Forcing bypasses only the schedule check. When forceConnection is true, shouldConnect is
        // not called.
        boolean shouldTryToConnect = forceConnection || modeChecker.shouldConnect();

        // Registration is required even when forced, so an unregistered agent given -f still gets
        // failure.
        if (stateProvider.isRegistered() && shouldTryToConnect) {
            try {
                // sendChecked is used so that a bus error becomes a failure result instead of a
                // reported success.
                broadcaster.sendChecked(ServiceCommand.CONNECT_SILENT.asMessage());
                return CommandResult.success();
            } catch (MessageBusException e) {
                logger.errorFormat("[%s][execute] - failed sending connect message, err=%s", getClass(), e);
                return CommandResult.failure();
            }
        } else {
            logger.errorFormat("[%s][execute] Device could not connect because of invalid mode/state!", getClass().getSimpleName());
            return CommandResult.failure();
        }
    }
}
