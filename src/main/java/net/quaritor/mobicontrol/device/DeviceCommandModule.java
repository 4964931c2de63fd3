/*
 * Guice configuration shared by device command setups. It publishes the running SDK level as an
 * Integer tagged @SdkVersion, scopes two services as singletons, and registers script commands by
 * name, so each command word in a script resolves to one shared instance.
 */
package net.quaritor.mobicontrol.device;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.device.security.KeyStoreStatusManager;
import net.quaritor.mobicontrol.device.wakeup.WakeScheduleCommand;
import net.quaritor.mobicontrol.device.wakeup.WakeUpProcessor;
import net.quaritor.mobicontrol.featurecontrol.commands.SetMobileDataCommand;
import net.quaritor.mobicontrol.featurecontrol.commands.SetRadioEnableCommand;
import net.quaritor.mobicontrol.script.commands.SendIntentCommand;
import net.quaritor.mobicontrol.at.commands.TurnOffCommand;

/**
 * The common device command bindings.
 *
 */
public abstract class DeviceCommandModule extends BinderModule {

    @Override
    protected void configure() {
        // Any constructor parameter marked @SdkVersion, such as the wipe managers' apiLevel,
        // receives this value, which is read from Build.VERSION.SDK_INT when configure runs.
        bind(Integer.class).annotatedWith(SdkVersion.class).toInstance(Build.VERSION.SDK_INT);
        // Singleton scope means every injection point shares one processor and one status manager.
        bind(WakeUpProcessor.class).in(Singleton.class);
        bind(KeyStoreStatusManager.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("lock").to(LockCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("sendintent").to(SendIntentCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("setradioenable").to(SetRadioEnableCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("setmobiledata").to(SetMobileDataCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("__wake_schedule").to(WakeScheduleCommand.class).in(Singleton.class);
        // The key comes from ResetCommand.RESET_NAME, so changing that constant changes the script
        // word.
        getScriptCommandBinder().addBinding(ResetCommand.RESET_NAME).to(ResetCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("turnoff").to(TurnOffCommand.class).in(Singleton.class);
    }

}
