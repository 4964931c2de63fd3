package net.quaritor.mobicontrol.sdcard;

import android.app.ActivityManager;

import com.google.inject.Provides;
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
        getScriptCommandBinder().addBinding(ListVolumesCommand.NAME).to(ListVolumesCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(FormatVolumeCommand.NAME).to(FormatVolumeCommand.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    SdCardManager provideSdCardManager(final ActivityManager activityManager, final Logger logger) {
        return new ServiceMountManager(activityManager, logger);
    }
}
