package net.quaritor.mobicontrol.agent;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.at.commands.NoOpCommand;
import net.quaritor.mobicontrol.agent.command.ForegroundModeCommand;
import net.quaritor.mobicontrol.agent.command.PingCommand;

public abstract class AgentBindings extends BinderModule {

    @Override
    protected void configure() {
        bind(AgentManager.class).in(Singleton.class);
        bind(SetupFileFinder.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("mc_ping").to(PingCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("__enroll").to(NoOpCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("foregroundmode").to(ForegroundModeCommand.class).in(Singleton.class);
    }
}
