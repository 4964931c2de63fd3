/*
 * Server side of the restore stream: registers under its descriptor and maps the three transaction
 * codes to write, commit and abort on the subclass. asInterface returns the local object when the
 * binder is in this process and otherwise wraps the binder in RestoreOutputStreamProxy. Each
 * handled call checks the interface token, runs the method, and writes a no-exception status
 * before any result.
 */
package net.quaritor.mobicontrol.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RestoreOutputStreamStub extends Binder implements RestoreOutputStream {
  private static final String DESCRIPTOR = "net.quaritor.mobicontrol.backup.RestoreOutputStream";
  /**
   * These codes must match the proxy's. The order write, commit, abort fixes their values from
   * FIRST_CALL_TRANSACTION upward.
   */
  static final int TRANSACTION_WRITE = IBinder.FIRST_CALL_TRANSACTION;
  static final int TRANSACTION_COMMIT = IBinder.FIRST_CALL_TRANSACTION + 1;
  static final int TRANSACTION_ABORT = IBinder.FIRST_CALL_TRANSACTION + 2;

  public RestoreOutputStreamStub() {
    attachInterface(this, DESCRIPTOR);
  }

  public static RestoreOutputStream asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
    if ((localIInterface != null) && (localIInterface instanceof RestoreOutputStream)) {
      return (RestoreOutputStream) localIInterface;
    }
    return new RestoreOutputStreamProxy(binder);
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
      case TRANSACTION_WRITE: {
        data.enforceInterface(DESCRIPTOR);
        // createByteArray reads back the array written by writeByteArray and gives null if the
        // sender passed null.
        boolean _result = write(data.createByteArray());
        reply.writeNoException();
        // The boolean travels as an int, 1 for true and 0 for false, which matches the proxy's
        // nonzero test.
        reply.writeInt(_result ? 1 : 0);
        result = true;
        break;
      }

      case TRANSACTION_COMMIT: {
        data.enforceInterface(DESCRIPTOR);
        // If commit throws, writeNoException is skipped and the exception leaves onTransact.
        commit();
        reply.writeNoException();
        result = true;
        break;
      }

      case TRANSACTION_ABORT: {
        data.enforceInterface(DESCRIPTOR);
        abort();
        reply.writeNoException();
        result = true;
        break;
      }

      case INTERFACE_TRANSACTION: {
        reply.writeString(DESCRIPTOR);
        result = true;
        break;
      }

      default: {
        result = super.onTransact(code, data, reply, flags);
        break;
      }
    }

    return result;
  }
}
