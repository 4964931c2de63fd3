package net.quaritor.mobicontrol.script;

import java.util.Arrays;

/**
 * One parsed script line: the lower-cased keyword and its arguments.
 */
public class ScriptCommand {

    private final String name;
    private final String[] args;

    public ScriptCommand(final String name, final String[] args) {
        this.name = name.toLowerCase();
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public String[] getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return name + " " + Arrays.toString(args);
    }
}
