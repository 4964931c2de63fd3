/*
 * Backup stream served over the binder that dumps the database to a file when constructed, then
 * hands that file out in fixed-size blocks. The size is taken once at construction, and close
 * releases the stream and removes the file.
 */
package net.quaritor.mobicontrol.backup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.quaritor.mobicontrol.database.BackupException;
import net.quaritor.mobicontrol.database.DatabaseBackupManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * Provides access to agent file.
 * This stream backs up the db to a file and deletes that file on close.
 */
public class FileBackupInputStream extends BackupInputStreamStub {

  /**
   * Blocks are 64 KiB, 65536 bytes; the same value sizes both the read buffer and the
   * BufferedInputStream.
   */
  private static final int BUFFER_SIZE = 64 * 1024;

  private final Logger logger;
  private final String filePath;
  private final InputStream stream;
  private final long size;

  public FileBackupInputStream(final DatabaseBackupManager databaseBackupManager, final Logger logger) throws BackupException, FileNotFoundException {
    this.logger = logger;
    filePath = databaseBackupManager.getBackupPath();
    // The database is written to the path before size and stream are taken; if backup throws
    // BackupException, no object is created.
    databaseBackupManager.backup(filePath);

    // File.length gives 0 for a missing file; otherwise this is the dump's length at this moment.
    size = new File(filePath).length();

    stream = new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public byte[] readBlock() {
    byte[] buffer = null;
    try {
      buffer = new byte[BUFFER_SIZE];
      final int bytesRead = stream.read(buffer);
      // A negative count means end of file; an empty array tells the caller the stream is done.
      if (bytesRead < 0) {
        buffer = new byte[0];
      } else if (bytesRead < BUFFER_SIZE) {
        byte[] buf = new byte[bytesRead];
        System.arraycopy(buffer, 0, buf, 0, bytesRead);
        buffer = buf;
      }
    } catch (IOException e) {
      logger.error("Cannot read database file", e);
      // On a read error the caller receives null, which differs from the empty end-of-stream
      // array.
      buffer = null;
    }

    return buffer;
  }

  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
  public void close() {
    try {
      // The file is deleted only after the stream closes; if close throws, the delete in the same
      // try block is skipped and only the error is logged.
      stream.close();
      FileUtils2.deleteIfExists(filePath);
    } catch (IOException e) {
      logger.error("Cannot close database file", e);
    }
  }
}
