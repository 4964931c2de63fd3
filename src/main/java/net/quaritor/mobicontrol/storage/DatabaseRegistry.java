package net.quaritor.mobicontrol.storage;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.database.DatabaseFolder;
import net.quaritor.mobicontrol.database.SettingsName;

/**
 * Knows where the agent's settings database lives: the database folder and the settings database
 * name bound by the storage module.
 */
public class DatabaseRegistry {
    private final String databaseFolder;
    private final String settingsName;

    @Inject
    public DatabaseRegistry(@DatabaseFolder String databaseFolder, @SettingsName String settingsName) {
        this.databaseFolder = databaseFolder;
        this.settingsName = settingsName;
    }

    public File getSettingsDatabase() {
        // Only builds the path; the file is neither created nor checked. For example, folder "a/b"
        // and name "s.db" give a/b/s.db.
        return new File(databaseFolder, settingsName);
    }
}
