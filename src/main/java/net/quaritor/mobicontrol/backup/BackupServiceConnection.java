package net.quaritor.mobicontrol.backup;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A connection with the backup service.
 * Once the service is connected, the pending backup or restore operation is performed.
 */
/* package */class BackupServiceConnection implements ServiceConnection {

    final BackupController controller;
    private final String action;

    public BackupServiceConnection(final BackupController controller, final String action) {
        this.controller = controller;
        this.action = action;
    }

    /**
     * Stores the BackupService interface for the connected binder
     * and runs the requested operation.
     */
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // The service is stored before the operation runs, so later start calls skip binding.
        controller.service = BackupServiceStub.asInterface(service);
        if ("backup".equals(action)) {
            controller.performBackup();
        } else if ("restore".equals(action)) {
            controller.performRestore();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName arg0) {
        // Clearing it makes the next startBackup or startRestore bind again.
        controller.service = null;
    }

}
