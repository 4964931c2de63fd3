package net.quaritor.mobicontrol.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.database.DatabaseBackupManager;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * A Service Class that supplies a binder implementing BackupService from onBind.
 */
public class BackupManager extends Service {

    @Inject
    private DatabaseBackupManager databaseBackupManager;

    @Inject
    private Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The system, not the injector, creates services, so fields are injected here, before
        // onBind can use them.
        BaseApplication.getInjector().injectMembers(this);
    }

    /**
     * Returns a new backup service binder for the backup actions, otherwise null.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Both actions get the same implementation. Any other action gets null, and that bind
        // receives no connected callback.
        if (BackupController.BACKUP_SERVICE_ACTION.equals(intent.getAction()) || BackupController.INSTALLER_BACKUP_SERVICE_ACTION.equals(intent.getAction())) {
            // Every bind gets a fresh binder.
            return new BackupServiceImpl(databaseBackupManager, logger);
        }
        return null;
    }
}
