/*
 * Wires the manual blacklist feature for dependency injection. It binds one shared polling
 * manager, one shared checker, the storage class, and the 'manualblacklist' script command as a
 * singleton, so every injection point shares the same manager and checker state.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Application blacklist manager module.
 */
@Id(value = "manual-blacklist")
public class ManualBlacklistModule extends BinderModule {

    @Override
    protected void configure() {
        bind(PollingBlacklistManager.class).to(TimerPollingBlacklistManager.class).in(Singleton.class);
        bind(BlacklistHandler.class).to(BlacklistChecker.class).in(Singleton.class);
        bind(PollingBlacklistStorage.class);

        getScriptCommandBinder().addBinding("manualblacklist").to(ManualBlacklistCommand.class).in(Singleton.class);
    }
}
