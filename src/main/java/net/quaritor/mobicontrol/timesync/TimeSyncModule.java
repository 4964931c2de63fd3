package net.quaritor.mobicontrol.timesync;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Time sync on any device: the clock and zone are set through AlarmManager, and the auto time
 * preferences are toggled through the System settings.
 */
@Id("timesync")
public class TimeSyncModule extends BinderModule {

    @Override
    protected void configure() {
        // Registers the apply command under the command's own name.
        getApplyCommandBinder().addBinding(TimeSyncCommand.NAME).to(TimeSyncCommand.class);

        bind(Policy.class).annotatedWith(TimeSyncPolicy.class).to(TimeSyncProcessor.class);
        // The processor and the start-up handler listen on the bus, so they are created at start.
        bind(TimeSyncProcessor.class).asEagerSingleton();
        bind(StartupTimeSyncHandler.class).asEagerSingleton();

        final MapBinder<String, TimeSettingsPreferences> preferences =
                MapBinder.newMapBinder(binder(), String.class, TimeSettingsPreferences.class, TimeSettings.class);
        preferences.addBinding(AutoTimePreferences.AUTO_TIME).to(AutoTimePreferences.class).in(Singleton.class);
        preferences.addBinding(AutoTimeZoneSetting.AUTO_TIME_ZONE_KEY).to(AutoTimeZoneSetting.class).in(Singleton.class);

        // Called last, so a subclass overriding it binds the manager once, replacing the default.
        bindTimeSyncManager();
    }

    /**
     * Override to bind a different manager. Binding TimeSyncManager here as well would clash.
     */
    protected void bindTimeSyncManager() {
        bind(TimeSyncManager.class).to(AlarmTimeSyncManager.class).in(Singleton.class);
    }
}
