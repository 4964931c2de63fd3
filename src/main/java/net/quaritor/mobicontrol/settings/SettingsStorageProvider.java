/*
 * Supplies SettingsStorage as a DatabaseSettingsStorage over the injected DatabaseProvider. Each
 * get or createSettingsStorage call builds a new instance; SettingsModule's singleton scope is
 * what limits injection to one.
 */
package net.quaritor.mobicontrol.settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.database.DatabaseProvider;

import org.jetbrains.annotations.NotNull;

public class SettingsStorageProvider implements Provider<SettingsStorage> {

    private final DatabaseProvider databaseHelper;

    @Override
    public SettingsStorage get() {
        return createSettingsStorage();
    }

    @Inject
    public SettingsStorageProvider(@NotNull DatabaseProvider databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public SettingsStorage createSettingsStorage() {
        return new DatabaseSettingsStorage(databaseHelper);
    }
}
