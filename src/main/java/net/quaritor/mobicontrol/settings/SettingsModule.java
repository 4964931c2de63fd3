/*
 * Binds SettingsStorage to SettingsStorageProvider in singleton scope, so each injector asks the
 * provider once and shares that storage.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;

@Id("settings")
public class SettingsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SettingsStorage.class).toProvider(SettingsStorageProvider.class).in(Singleton.class);
    }
}
