/*
 * Client side of the restore stream: each of write, commit and abort becomes one synchronous
 * transaction on the remote binder. Each transaction is framed with the interface token and the
 * codes defined in RestoreOutputStreamStub. Parcels are obtained per call and recycled in finally.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RestoreOutputStreamProxy implements RestoreOutputStream {
  private IBinder remote;

  RestoreOutputStreamProxy(IBinder remote) {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  public String getInterfaceDescriptor() {
    return "net.quaritor.mobicontrol.backup.RestoreOutputStream";
  }

  @Override
  public boolean write(byte[] buff) throws RemoteException {
    boolean result = true;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("net.quaritor.mobicontrol.backup.RestoreOutputStream");
      // The whole chunk is copied into the parcel, so the size of each chunk is bounded by the
      // Binder transaction buffer.
      data.writeByteArray(buff);
      remote.transact(RestoreOutputStreamStub.TRANSACTION_WRITE, data, reply, 0);
      reply.readException();
      // The stub encodes the boolean as 1 or 0; any nonzero value counts as success.
      result = reply.readInt() != 0;
    } finally {
      reply.recycle();
      data.recycle();
    }
    return result;
  }

  @Override
  public void commit() throws RemoteException {

    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("net.quaritor.mobicontrol.backup.RestoreOutputStream");
      remote.transact(RestoreOutputStreamStub.TRANSACTION_COMMIT, data, reply, 0);
      // Rethrows any exception the remote commit wrote into the reply.
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public void abort() throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("net.quaritor.mobicontrol.backup.RestoreOutputStream");
      remote.transact(RestoreOutputStreamStub.TRANSACTION_ABORT, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }

  }
}
