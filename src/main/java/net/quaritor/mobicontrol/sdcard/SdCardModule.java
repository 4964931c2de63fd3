package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.command.FormatVolumeCommand;
import net.quaritor.mobicontrol.sdcard.command.ListVolumesCommand;

/**
 * Storage volumes through the platform mount service: "list_volumes" and "format_volume".
 */
@Id("sdcard")
public class SdCardModule extends BinderModule {

    @Override
    protected void configure() {
        // Commands are singletons, so one instance serves every script run and must keep no
        // per-call state.
        getScriptCommandBinder().addBinding(ListVolumesCommand.NAME).to(ListVolumesCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(FormatVolumeCommand.NAME).to(FormatVolumeCommand.class).in(Singleton.class);
        // One manager for the injector; the provider below picks the implementation behind
        // SdCardManager.
        bind(SdCardManager.class).toProvider(SdCardManagerProvider.class).in(Singleton.class);
    }

    static class SdCardManagerProvider implements Provider<SdCardManager> {
        private final ActivityManager activityManager;
        private final Logger logger;

        @Inject
        SdCardManagerProvider(final ActivityManager activityManager, final Logger logger) {
            this.activityManager = activityManager;
            this.logger = logger;
        }

        @Override
        public SdCardManager get() {
            // Always ServiceMountManager. Under the Singleton scope above, get runs once per
            // injector.
            return new ServiceMountManager(activityManager, logger);
        }
    }
}
