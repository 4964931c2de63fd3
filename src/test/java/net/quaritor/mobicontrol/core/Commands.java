package net.quaritor.mobicontrol.core;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import java.util.Map;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommands;

/** Test support: runs a script command from the application's @ScriptCommands map, as the script engine looks it up. */
public final class Commands {

    private Commands() {}

    /**
     * Throws with the known names instead of returning null, so a misspelt command fails clearly.
     */
    public static Command get(Injector injector, String name) {
        // The anonymous TypeLiteral keeps the generic map type for the Guice key under the
        // @ScriptCommands qualifier.
        Map<String, Command> commands = injector.getInstance(Key.get(new TypeLiteral<Map<String, Command>>() {}, ScriptCommands.class));
        Command command = commands.get(name);
        if (command == null) {
            throw new IllegalStateException("no script command " + name + " in " + commands.keySet());
        }
        return command;
    }

    public static CommandResult run(Injector injector, String name, String... args) throws Exception {
        return get(injector, name).execute(args);
    }
}
