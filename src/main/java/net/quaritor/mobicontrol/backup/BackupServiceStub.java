/*
 * Server side of the backup service: a Binder that registers itself under the interface descriptor
 * and decodes incoming transactions into calls on getBackup and getRestore, which subclasses
 * implement. asInterface lets callers in the same process use the object directly and wraps a
 * remote binder in BackupServiceProxy. Replies use the layout the proxy reads: a status marker,
 * then the returned stream's binder or null.
 */
package net.quaritor.mobicontrol.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BackupServiceStub extends Binder implements BackupService {
  private static final String DESCRIPTOR = "net.quaritor.mobicontrol.backup.BackupService";
  /**
   * These codes must stay identical to the ones the proxy sends. Starting at
   * FIRST_CALL_TRANSACTION keeps them apart from system codes such as INTERFACE_TRANSACTION.
   */
  static final int TRANSACTION_GET_BACKUP = IBinder.FIRST_CALL_TRANSACTION;
  static final int TRANSACTION_GET_RESTORE = IBinder.FIRST_CALL_TRANSACTION + 1;

  public BackupServiceStub() {
    attachInterface(this, DESCRIPTOR);
  }

  public static BackupService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
    // queryLocalInterface returns the object attached in the constructor only when the binder
    // lives in this process, so local callers skip parceling.
    if ((localIInterface != null) && (localIInterface instanceof BackupService)) {
      return (BackupService) localIInterface;
    }
    return new BackupServiceProxy(binder);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply,
                            int flags) throws RemoteException {
    boolean result;

    switch (code) {
      case TRANSACTION_GET_BACKUP: {
        // enforceInterface throws before getBackup runs if the caller's token doesn't match the
        // descriptor.
        data.enforceInterface(DESCRIPTOR);
        BackupInputStream backup = getBackup();
        // The status is written before the binder because the proxy calls readException before
        // readStrongBinder.
        reply.writeNoException();
        IBinder binder = null;
        if (backup != null) {
          binder = backup.asBinder();
        }
        reply.writeStrongBinder(binder);
        result = true;
        break;
      }

      case TRANSACTION_GET_RESTORE: {
        data.enforceInterface(DESCRIPTOR);
        RestoreOutputStream restore = getRestore();
        reply.writeNoException();
        IBinder binder = null;
        if (restore != null) {
          binder = restore.asBinder();
        }
        reply.writeStrongBinder(binder);
        result = true;
        break;
      }

      case INTERFACE_TRANSACTION: {
        reply.writeString(DESCRIPTOR);
        result = true;
        break;
      }

      default: {
        // Unrecognized codes fall through to Binder's own handling.
        result = super.onTransact(code, data, reply, flags);
        break;
      }
    }

    return result;
  }
}
