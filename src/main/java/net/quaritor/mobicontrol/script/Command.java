package net.quaritor.mobicontrol.script;

/**
 * A script command, registered by its keyword in the {@link ScriptCommands} map.
 */
public interface Command {

    /**
     * Runs the command with the arguments that followed its keyword on the script line.
     */
    CommandResult execute(String[] args) throws CommandException;
}
