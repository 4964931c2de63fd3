/*
 * Guice module that registers the agent's shared services and its script commands. AgentManager,
 * SetupFileFinder, SettingsObserverProvider, ConfigLoader and the bus listeners are each bound in
 * singleton scope. Script command names are mapped to command classes through the binder that
 * BinderModule supplies. The class is abstract, so it takes effect through a concrete subclass
 * such as AgentModule.
 */
package net.quaritor.mobicontrol.agent;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.at.commands.NoOpCommand;
import net.quaritor.mobicontrol.BroadcastReceiver.PackageInstalledListener;
import net.quaritor.mobicontrol.BroadcastReceiver.PackageUninstalledListener;
import net.quaritor.mobicontrol.dsmessage.DsMessageListener;
import net.quaritor.mobicontrol.event.EventLogReceiver;
import net.quaritor.mobicontrol.gcm.GcmHelper;
import net.quaritor.mobicontrol.messages.MessageManager;
import net.quaritor.mobicontrol.toast.Toaster;
import net.quaritor.mobicontrol.agent.command.ForegroundModeCommand;
import net.quaritor.mobicontrol.agent.command.PingCommand;
import net.quaritor.mobicontrol.logconfig.ConfigLoader;
import net.quaritor.mobicontrol.settingscontrol.SettingsObserverProvider;
import net.quaritor.mobicontrol.settingscontrol.WatchSettingsCommand;

public abstract class AgentBindings extends BinderModule {

    @Override
    protected void configure() {
        bind(AgentManager.class).in(Singleton.class);
        bind(SetupFileFinder.class).in(Singleton.class);

        // Each name added here is a key in the script command binder. Singleton scope means every
        // lookup of that name gets the same command instance.
        getScriptCommandBinder().addBinding("mc_ping").to(PingCommand.class).in(Singleton.class);
        // The "__enroll" name stays valid because it maps to NoOpCommand rather than to a command
        // of its own.
        getScriptCommandBinder().addBinding("__enroll").to(NoOpCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("foregroundmode").to(ForegroundModeCommand.class).in(Singleton.class);

        // One observer provider, so "watchsettings off" removes the observers "on" registered.
        bind(SettingsObserverProvider.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(WatchSettingsCommand.NAME).to(WatchSettingsCommand.class).in(Singleton.class);
        bind(ConfigLoader.class).in(Singleton.class);

        // Bus listeners: each subscribes when Guice creates it, and singletons are created at start.
        bind(MessageManager.class).in(Singleton.class);
        bind(DsMessageListener.class).in(Singleton.class);
        bind(EventLogReceiver.class).in(Singleton.class);
        bind(PackageInstalledListener.class).in(Singleton.class);
        bind(PackageUninstalledListener.class).in(Singleton.class);
        bind(GcmHelper.class).in(Singleton.class);
        bind(Toaster.class).in(Singleton.class);
    }
}
