package net.quaritor.mobicontrol.backup;

import android.os.IInterface;
import android.os.RemoteException;

public interface BackupService extends IInterface {

    public BackupInputStream openBackupStream() throws RemoteException;

    public RestoreOutputStream openRestoreStream() throws RemoteException;

}
