/*
 * Storage Guice module that adds, on top of the shared database bindings, the database folder
 * path, the singleton lifecycle receiver and the singleton registry.
 */
package net.quaritor.mobicontrol.database;

import android.content.Context;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.storage.DatabaseRegistry;

@Id(value = "storage")
public class StorageModule extends AbstractDatabaseModule {
    private final Context context;

    public StorageModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        super.configure();
        // The folder is the parent directory of the "settings" database path, the same name that
        // SettingsName is bound to.
        bind(String.class).annotatedWith(DatabaseFolder.class).toInstance(context.getDatabasePath("settings").getParent());
        bind(DatabaseLifecycleReceiver.class).in(Singleton.class);
        bind(DatabaseRegistry.class).in(Singleton.class);
    }
}
