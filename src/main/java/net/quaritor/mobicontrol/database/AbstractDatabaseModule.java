/*
 * Supplies the shared Guice bindings: database name "settings", schema version 10, a singleton
 * DatabaseHelper behind DatabaseProvider, and a singleton DatabaseBackupManager. Subclasses call
 * super.configure() first.
 */
package net.quaritor.mobicontrol.database;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public abstract class AbstractDatabaseModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(String.class).annotatedWith(SettingsName.class).toInstance("settings");
        bind(Integer.class).annotatedWith(DatabaseVersion.class).toInstance(10);
        bind(DatabaseProvider.class).to(DatabaseHelper.class).in(Singleton.class);
        bind(DatabaseBackupManager.class).in(Singleton.class);
    }
}
