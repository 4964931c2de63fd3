/*
 * Lifecycle listener that opens the shared DatabaseProvider on the pre-startup message. Closing on
 * post-shutdown is left to the base LifecycleReceiver, which holds the same provider.
 */
package net.quaritor.mobicontrol.database;

import com.google.inject.Inject;

/**
 * Database implementation of {@link LifecycleReceiver}.
 */
public class DatabaseLifecycleReceiver extends LifecycleReceiver {
    private final DatabaseProvider database;

    @Inject
    public DatabaseLifecycleReceiver(DatabaseProvider database) {
        super(database);
        this.database = database;
    }

    /**
     *  Opens the database.
     */
    @Override
    protected void onPreStartup() {
        database.open();
    }
}
