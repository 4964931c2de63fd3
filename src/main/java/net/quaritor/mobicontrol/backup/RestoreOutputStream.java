package net.quaritor.mobicontrol.backup;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stream used to write database backups to file.
 */
public interface RestoreOutputStream extends IInterface {
  /**
   * Writes chunk of data to temporarily buffer.
   *
   * @param buff Database portion to write.
   *
   * @return True if portion was written successfully, otherwise false.
   *
   * @throws RemoteException In case of a problem with IPC.
   */
  boolean write(final byte[] buff) throws RemoteException;

  /**
   * Called when all bytes are received and stream must be flushed to DB.
   *
   * @throws RemoteException In case of a problem with IPC.
   */
  void commit() throws RemoteException;

  /**
   * Called when file transfer has been aborted.
   *
   * @throws RemoteException In case of a problem with IPC.
   */
  void abort() throws RemoteException;
}
