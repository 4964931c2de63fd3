package net.quaritor.mobicontrol.script;

/**
 * Runs a command whose keyword is not in the command map.
 */
public interface FallbackExecutor {

    CommandResult executeCommand(ScriptCommand command);
}
