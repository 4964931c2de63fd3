/*
 * Script command that ignores its arguments and always reports success, so a caller can check that
 * commands are being executed.
 */
package net.quaritor.mobicontrol.agent.command;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Command that answers a ping with success.
 */

public class PingCommand implements Command {

    public static final String PING_NAME = "mc_ping";

    @Override
    public CommandResult execute(final String[] parameters) {
        return CommandResult.success();
    }
}
