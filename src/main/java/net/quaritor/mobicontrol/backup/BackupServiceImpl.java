/*
 * Serves the backup service's two calls by building a fresh stream object over the injected
 * DatabaseBackupManager for each request. getBackup wraps a FileBackupInputStream that reads a
 * backup out, and getRestore wraps a RestoreOutputStreamImpl that writes one in; both use the same
 * storage and logger.
 */
package net.quaritor.mobicontrol.backup;

import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.database.BackupException;
import net.quaritor.mobicontrol.database.DatabaseBackupManager;
import net.quaritor.mobicontrol.logging.Logger;

import java.io.FileNotFoundException;

public class BackupServiceImpl extends BackupServiceStub {
  private final DatabaseBackupManager storage;
  private final Logger logger;

  @Inject
  public BackupServiceImpl(final DatabaseBackupManager storage, final Logger logger) {
    this.storage = storage;
    this.logger = logger;
  }

  @Override
  public BackupInputStream getBackup() throws RemoteException {
    FileBackupInputStream stream = null;
    try {
      logger.debug("Creating new BackupInputStream");
      stream = new FileBackupInputStream(storage, logger);
    } catch (BackupException ex) {
      logger.error("Cannot create BackupInputStream", ex);
    } catch (FileNotFoundException ex) {
      logger.error("Back up file not specified", ex);
    }
    // Stays null when construction failed. The stub then sends a null binder, and the caller's
    // asInterface turns that into null, so callers must check for it.
    return stream;
  }

  @Override
  public RestoreOutputStream getRestore() throws RemoteException {
    RestoreOutputStream stream = null;
    try {
      logger.debug("Creating new RestoreInputStream");
      stream = new RestoreOutputStreamImpl(storage, logger);
    } catch (FileNotFoundException ex) {
      logger.error("Cannot create RestoreOutputStream", ex);
    }
    // Opening the target file is the only checked failure here; as in getBackup, it is logged and
    // null is returned.
    return stream;
  }
}
