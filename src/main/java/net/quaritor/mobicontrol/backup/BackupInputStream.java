/*
 * Binder interface for pulling a backup as a sized sequence of byte blocks, implemented locally by
 * the stub and remotely by the proxy.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IInterface;
import android.os.RemoteException;

public interface BackupInputStream extends IInterface {
    public long getSize() throws RemoteException;

    public byte[] readBlock() throws RemoteException;

    public void close() throws RemoteException;
}
