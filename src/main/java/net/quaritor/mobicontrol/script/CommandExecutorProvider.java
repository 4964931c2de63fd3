/*
 * Guice provider that hands out DefaultCommandExecutor instances built from the injected command
 * map, message bus and logger. get() and createExecutor() do the same work; the raw Provider type
 * makes get() return Object.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Command executor provider.
 */
public class CommandExecutorProvider implements Provider {

    private final Map<String, Command> commands;
    private final MessageBus factory;
    private final Logger logger;

    @Override
    public Object get() {
        return createExecutor();
    }

    @Inject
    public CommandExecutorProvider(@ScriptCommands final Map<String, Command> commands,
                                   final MessageBus factory,
                                   final Logger logger){
        this.commands = commands;
        this.factory = factory;
        this.logger = logger;
    }


    /**
     * Builds a new executor and a new DefaultFallbackExecutor on every call; the map, bus and
     * logger are shared between them.
     */
    public CommandExecutor createExecutor(){
        return new DefaultCommandExecutor(commands, new DefaultFallbackExecutor(factory, logger), logger);
    }

}
