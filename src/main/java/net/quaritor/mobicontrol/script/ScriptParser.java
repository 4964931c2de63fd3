package net.quaritor.mobicontrol.script;

import java.util.List;

/**
 * Turns script text into the commands the executor runs.
 */
public interface ScriptParser {

    /**
     * Takes the whole script text in one call; the executor runs the returned list.
     */
    List<ScriptCommand> parse(String script);
}
