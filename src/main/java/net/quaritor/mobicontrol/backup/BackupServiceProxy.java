/*
 * Client side of the backup service: forwards each call across the given IBinder as a synchronous
 * Binder transaction and turns the reply back into a stream interface. Each call obtains request
 * and reply Parcels and writes the interface token that the stub checks. Both parcels are recycled
 * in finally, so they return to the pool even when transact or readException throws.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BackupServiceProxy implements BackupService {
  private IBinder remote;

  BackupServiceProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  public String getInterfaceDescriptor() {
    return "net.quaritor.mobicontrol.backup.BackupService";
  }

  @Override
  public BackupInputStream getBackup() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("net.quaritor.mobicontrol.backup.BackupService");
      remote.transact(BackupServiceStub.TRANSACTION_GET_BACKUP, data, reply, 0);
      // readException rethrows any exception the stub recorded. It must come before the binder is
      // read, because the stub writes its status first.
      reply.readException();
      // A null binder from the service becomes null here; a binder in this process comes back as
      // the local object itself.
      return BackupInputStreamStub.asInterface(reply.readStrongBinder());
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public RestoreOutputStream getRestore() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("net.quaritor.mobicontrol.backup.BackupService");
      remote.transact(BackupServiceStub.TRANSACTION_GET_RESTORE, data, reply, 0);
      reply.readException();
      return RestoreOutputStreamStub.asInterface(reply.readStrongBinder());
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
