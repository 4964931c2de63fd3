/*
 * Binder interface that hands out a backup stream for reading and a restore stream for writing.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IInterface;
import android.os.RemoteException;

public interface BackupService extends IInterface {

    public BackupInputStream getBackup() throws RemoteException;

    public RestoreOutputStream getRestore() throws RemoteException;

}
