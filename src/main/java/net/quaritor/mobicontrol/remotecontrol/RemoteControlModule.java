package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandExecutorProvider;
import net.quaritor.pocket.PocketHandlerFactory;

/**
 * Remote control bindings: the session factory behind message 100 and the script executor the
 * command engine runs commands with (a new one per session).
 */
public class RemoteControlModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PocketHandlerFactory.class).to(RemoteControlPocketHandlerFactory.class);
    }

    @Provides
    @RemoteControlBinding
    CommandExecutor provideRemoteControlExecutor(final CommandExecutorProvider provider) {
        return provider.createExecutor();
    }
}
