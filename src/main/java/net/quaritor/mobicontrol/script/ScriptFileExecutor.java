package net.quaritor.mobicontrol.script;

import java.io.File;

/**
 * Runs a script file.
 */
public interface ScriptFileExecutor {

    CommandResult runFile(File file);

    /**
     * The path is taken relative to the agent's base folder.
     */
    CommandResult runRelative(String path);

    CommandResult execute(File file);

    CommandResult execute(String path);
}
