/*
 * Moves a single backup file between external storage and a BackupService. The public start
 * methods run the transfer at once when a service is held. Otherwise they bind to BackupManager
 * with an intent chosen by the operation name, handing this controller and that name to a
 * BackupServiceConnection. performBackup pulls the service's backup stream into a temp file and
 * renames it onto the backup path, while performRestore pushes that file into the service's
 * restore stream and commits it. Construction and each transfer or delete end by logging whether
 * the one shared backup file exists.
 */
package net.quaritor.mobicontrol.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.RemoteException;
import android.view.View;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * A controller class for backup service
 */
@Singleton
public class BackupController {
    /** File transfer buffer size */
    public static final int BUFFER_SIZE = 65536;

    /** Intent Actions  */
    public static final String BACKUP_SERVICE_ACTION = "net.quaritor.mobicontrol.BACKUP_SERVICE";
    public static final String INSTALLER_BACKUP_SERVICE_ACTION = "net.quaritor.mobicontrol.INSTALLER_BACKUP_SERVICE";

    /** Intent Categories */
    private static final String INSTALLER_CATEGORY = "net.quaritor.mobicontrol.installer";
    private static final String CATEGORY = "net.quaritor.mobicontrol";

    private final Context context;
    /**
     * Package-visible and not final; the start methods treat null as not yet bound and bind
     * instead of transferring.
     */
    BackupService service;
    private final Logger logger;

    @Inject
    public BackupController(final Context context, final BackupService service, final Logger logger) {
        this.context = context;
        this.service = service;
        this.logger = logger;

        // Logging here records whether a backup file is already present before any operation runs.
        logBackupStatus();
    }

    /** Log backup status */
    private void logBackupStatus() {
        final String path = getBackupPath();
        if (new File(path).exists()) {
            logger.debug("       Backup exist");
        } else {
            logger.debug("       No Backup exist");
        }
    }

    /** Backup method */
    public void startBackup() {
        if (service == null) {
            bindBackupService("backup");
        } else {
            performBackup();
        }
    }

    /** Restore method */
    public void startRestore() {
        if (service == null) {
            bindBackupService("restore");
        } else {
            performRestore();
        }
    }

    /**
     * Perform the restore operation
     * Copies the local backup file into the restore stream and commits it.
     * If some exception occurs, the restore stream is aborted.
     */
    /* package */ final void performRestore() {
        RestoreOutputStream rstreamServer = null;

        try {
            // Open the backup file on the local device.
            final InputStream lstream = new BufferedInputStream(new FileInputStream(getBackupPath()));
            // Open the restore stream on the service.
            rstreamServer = service.getRestore();

            int nRead = 1;
            byte[] buffer = new byte[BUFFER_SIZE];
            byte[] buf;

            // nRead starts at 1 only so the first pass runs; the loop ends when read returns -1 at
            // end of file.
            while (nRead > 0) {
                nRead = lstream.read(buffer);
                if (nRead > 0) {
                    // write takes whole arrays, so a short read is trimmed: reading 1000 bytes
                    // copies just those 1000 into a new array, while a full 65536-byte read sends
                    // the shared buffer itself.
                    if (nRead < BUFFER_SIZE) {
                        buf = new byte[nRead];
                        System.arraycopy(buffer, 0, buf, 0, nRead);
                    } else {
                        buf = buffer;
                    }
                    // Write data to server;
                    if (!rstreamServer.write(buf)) {
                        throw new IOException("Write failed");
                    }
                }
            } // End while - write.

            // Commit is reached only after every chunk was accepted.
            rstreamServer.commit();
            lstream.close();

        } catch (Exception e) {
            //Clean up
            if (rstreamServer != null) {
                try {
                    rstreamServer.abort();
                } catch (RemoteException abtEx) {
                    logger.warningFormat("[%s][performRestore] Trying to rollback - ", abtEx.getMessage());
                }
            }
            logger.debug("       performRestore failed");
        }

        logBackupStatus();
    }

    /**
     * Perform the backup operation
     * Copies the backup stream of the service into the local backup file.
     */
    /* package */ final void performBackup() {
        BackupInputStream bstreamServer;
        // Data goes to a side file first, so a failed transfer does not overwrite the existing
        // backup with a partial one.
        final File tmpFile = new File(getBackupPath() + ".tmp");

        try {

            final OutputStream locStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
            // try to access the backup file
            bstreamServer = service.getBackup();

            byte[] buffer;
            long remaining = bstreamServer.getSize();
            // The size reported by the service bounds the loop, and an empty block ends it early;
            // for example, a size of 100000 delivered as blocks of 65536 and 34464 leaves
            // remaining at 0 after two passes.
            while (remaining > 0) {
                buffer = bstreamServer.readBlock();
                if (buffer.length == 0) {
                    break;
                }

                locStream.write(buffer);
                remaining -= buffer.length;
            }

            bstreamServer.close();
            locStream.close();
            // Only a fully written temp file is moved onto the backup path, and a failed rename is
            // handled like any other error.
            if (!tmpFile.renameTo(new File(getBackupPath()))) {
                throw new IOException("Rename failed");
            }

        } catch (Exception e) {
            // Any failure discards the partial temp file, leaving the previous backup in place.
            tmpFile.delete();
            logger.debug("       performBackup failed");
        }

        logBackupStatus();
    }

    /**Bind the service by connecting to it*/
    private void bindBackupService(final String operation) {
        Intent intent = null;
        logger.debug("       Starting service for: " + operation);
        // Backup binds with the installer action and category, restore with the general ones; both
        // target BackupManager explicitly.
        if ("backup".equals(operation)) {
            intent = new Intent(INSTALLER_BACKUP_SERVICE_ACTION);
            intent.addCategory(INSTALLER_CATEGORY);
        } else if ("restore".equals(operation)) {
            intent = new Intent(BACKUP_SERVICE_ACTION);
            intent.addCategory(CATEGORY);
        }
        intent.setClass(context, BackupManager.class);

        // BIND_AUTO_CREATE starts the service if it is not running; the connection object receives
        // this controller and the operation name.
        context.bindService(intent, new BackupServiceConnection(this, operation), Context.BIND_AUTO_CREATE);
    }

    /** Delete backup */
    public void deleteBackup(View v) {
        final String path = getBackupPath();

        FileUtils2.deleteIfExists(path);

        logBackupStatus();
    }

    /** Get backup path */
    private String getBackupPath() {
        // Every method derives this same path under the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "mc_" + "backup.db";
    }

}
