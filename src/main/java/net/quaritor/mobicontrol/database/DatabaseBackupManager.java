/*
 * Backs up and restores the SQLite database file by closing the provider, copying the file with
 * FileSystem, and then reopening it. Both public operations are synchronized and reopen the
 * database in a finally block, so callers get an open provider back even when the copy fails.
 * Before touching the file, restore sends a DISCONNECT service command over the message bus. Copy
 * and message bus failures are wrapped in BackupException.
 */
package net.quaritor.mobicontrol.database;

import android.content.Context;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

public class DatabaseBackupManager {
    private final Context context;
    private final DatabaseProvider database;
    private final MessageBus messageSender;
    private final FileSystem fileCopier;
    private final Logger logger;

    @Inject
    public DatabaseBackupManager(Context context, DatabaseProvider database, MessageBus messageSender, FileSystem fileCopier,
                                 Logger logger) {
        this.context = context;
        this.database = database;
        this.messageSender = messageSender;
        this.fileCopier = fileCopier;
        this.logger = logger;
    }

    /**
     * Returns the provider path with ".bak" appended, so a provider path P gives P.bak.
     */
    public String getBackupPath() {
        return database.getPath() + ".bak";
    }

    public synchronized void backup(String path) throws BackupException {
        try {
            performBackup(path);
        } catch (IOException e) {
            throw new BackupException(e);
        } finally {
            database.open();
        }
    }

    private void performBackup(String path) throws IOException {
        String dbPath = context.getDatabasePath(database.getPath()).getAbsolutePath();
        // The helper is closed before copying so that it does not hold the file open during the
        // copy.
        database.close();
        logger.debugFormat("Backing up database from %s to %s", dbPath, path);
        fileCopier.copyFile(dbPath, path);
    }

    public synchronized void restore(String path) throws BackupException {
        try {
            performRestore(path);
        } catch (MessageBusException e) {
            throw new BackupException(e);
        } catch (IOException e) {
            throw new BackupException(e);
        } finally {
            database.open();
        }
    }

    private void performRestore(String path) throws MessageBusException, IOException {
        String dbPath = context.getDatabasePath(database.getPath()).getAbsolutePath();
        messageSender.sendMessage(ServiceCommand.DISCONNECT.asMessage());
        // Opening and then closing leaves the helper closed whether or not it was open before, so
        // the file is released before it is overwritten.
        database.open();
        database.close();
        logger.debugFormat("Restoring database from %s to %s", path, dbPath);
        fileCopier.copyFile(path, dbPath);
    }
}
