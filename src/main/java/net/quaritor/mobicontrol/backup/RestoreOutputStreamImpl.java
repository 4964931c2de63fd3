/*
 * Receives a restore upload as a series of byte chunks and buffers them into the backup path that
 * DatabaseBackupManager supplies; on commit it hands that file to the manager to restore. The
 * expected order is any number of writes, then one commit or abort. abort always deletes the file,
 * while commit deletes it only after a successful restore.
 */
package net.quaritor.mobicontrol.backup;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.quaritor.mobicontrol.database.BackupException;
import net.quaritor.mobicontrol.database.DatabaseBackupManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;

public class RestoreOutputStreamImpl extends RestoreOutputStreamStub {
  private final DatabaseBackupManager storage;
  private final Logger logger;
  private final String fileName;
  private final OutputStream output;

  public RestoreOutputStreamImpl(final DatabaseBackupManager storage,final Logger logger) throws FileNotFoundException {
    this.storage = storage;
    this.logger = logger;
    final String backupPath = storage.getBackupPath();
    this.fileName = backupPath;
    // The file is opened in the constructor, so it is created or truncated as soon as a restore
    // stream is requested; a path that can't be opened surfaces as FileNotFoundException in
    // getRestore.
    this.output = new BufferedOutputStream(new FileOutputStream(backupPath));
  }

  @Override
  public boolean write(byte[] buff) {
    try {
      output.write(buff);
      return true;
    } catch (IOException ex) {
      logger.error("Cannot write database backup", ex);
    }
    return false;
  }

  @Override
  public void commit() {
    try {
      // Closing flushes the buffered bytes to disk, so restore sees the complete file.
      output.close();
      storage.restore(fileName);
      deleteFile();
    } catch (IOException ex) {
      logger.error("Failed to restore database backup", ex);
      // Failures are rethrown unchecked so the commit caller learns the restore did not happen; on
      // this path deleteFile is not reached and the file stays.
      throw new IllegalStateException("Failed to restore database backup", ex);
    } catch (BackupException ex) {
      logger.error("Failed to restore database backup", ex);
      throw new IllegalStateException("Failed to restore database backup", ex);
    }
  }

  @Override
  public void abort() {
    try {
      output.close();
    } catch (IOException ex) {
      // A close failure is only logged, so the file is still deleted below.
      logger.errorFormat("Failed to close backup file stream");
    }
    deleteFile();
  }

  @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
  private void deleteFile() {
    FileUtils2.deleteIfExists(fileName);
  }
}
