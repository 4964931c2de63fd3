/*
 * Server-side base for the backup stream binder: subclasses supply getSize, readBlock and close,
 * and onTransact decodes incoming transaction codes into those calls and writes the results back.
 * asInterface picks between the local object and a BackupInputStreamProxy, so callers use the same
 * interface within or across processes.
 */
package net.quaritor.mobicontrol.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BackupInputStreamStub extends Binder implements BackupInputStream {
    private static final String DESCRIPTOR = "net.quaritor.mobicontrol.backup.BackupInputStream";

    /**
     * These codes are shared with BackupInputStreamProxy; both sides must agree on the order,
     * starting at FIRST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_GET_SIZE = (IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_READ_BLOCK = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_CLOSE = (IBinder.FIRST_CALL_TRANSACTION + 2);

    /**
     * Construct the stub and attach it to the interface.
     */
    public BackupInputStreamStub() {
        // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
        // asInterface avoids a proxy in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into a BackupInputStream interface,
     * generating a proxy if needed.
     */
    public static BackupInputStream asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof BackupInputStream))) {
            // A same-process binder returns this stub itself, so calls run directly with no
            // parceling.
            return ((BackupInputStream) iin);
        }
        // Any other binder is wrapped, so its calls become transactions.
        return new BackupInputStreamProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel input, final Parcel output, final int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // A descriptor query is answered without a token check.
                output.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_GET_SIZE: {
                // enforceInterface rejects a parcel whose token is not DESCRIPTOR, matching the
                // token the proxy writes first.
                input.enforceInterface(DESCRIPTOR);
                long result = this.getSize();
                // The no-exception marker must precede the result, because the proxy's
                // readException reads it before the payload.
                output.writeNoException();
                output.writeLong(result);
                return true;
            }
            case TRANSACTION_READ_BLOCK: {
                input.enforceInterface(DESCRIPTOR);
                byte[] result = this.readBlock();
                output.writeNoException();
                output.writeByteArray(result);
                return true;
            }
            case TRANSACTION_CLOSE: {
                input.enforceInterface(DESCRIPTOR);
                this.close();
                output.writeNoException();
                return true;
            }
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, input, output, flags);
    }
}
