/*
 * Client-side binder proxy that forwards each stream call to a remote object as a synchronous
 * transaction. Each method writes the interface token, sends the transaction code shared with
 * BackupInputStreamStub, rethrows any exception reported by the remote side, and then reads the
 * result from the reply parcel.
 */
package net.quaritor.mobicontrol.backup;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/* package */class BackupInputStreamProxy implements BackupInputStream {

    /**
     * Remote binder handed over by BackupInputStreamStub.asInterface; every call goes through it.
     */
    private IBinder mRemote;

    BackupInputStreamProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /**
     * Must match the stub's DESCRIPTOR, because the receiving side checks the written token
     * against that string.
     */
    public String getInterfaceDescriptor() {
        return "net.quaritor.mobicontrol.backup.BackupInputStream";
    }

    @Override
    public long getSize() throws RemoteException {
        // Both parcels come from Android's pool and are recycled in the finally block even when
        // transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long result;
        try {
            data.writeInterfaceToken("net.quaritor.mobicontrol.backup.BackupInputStream");
            // Flags 0 makes this a blocking two-way call, so the reply is filled before it is
            // read.
            mRemote.transact(BackupInputStreamStub.TRANSACTION_GET_SIZE, data, reply, 0);
            // readException must come before reading the result: it throws if the remote side
            // reported an exception, and otherwise consumes the status the stub wrote with
            // writeNoException.
            reply.readException();
            result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public byte[] readBlock() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        byte[] result;
        try {
            data.writeInterfaceToken("net.quaritor.mobicontrol.backup.BackupInputStream");
            mRemote.transact(BackupInputStreamStub.TRANSACTION_READ_BLOCK, data, reply, 0);
            reply.readException();
            // createByteArray yields null when the remote side wrote a null array, and an empty
            // array at end of stream from FileBackupInputStream.
            result = reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void close() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("net.quaritor.mobicontrol.backup.BackupInputStream");
            mRemote.transact(BackupInputStreamStub.TRANSACTION_CLOSE, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
