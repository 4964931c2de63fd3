// Stand-in for the hidden platform mount service listener (android.os.storage.IMountServiceListener), gone from the
// API 35 platform: the two storage callbacks and a local-binder Stub for implementations.
package android.os.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMountServiceListener extends IInterface {

    void onUsbMassStorageConnectionChanged(boolean connected) throws RemoteException;

    void onStorageStateChanged(String path, String oldState, String newState) throws RemoteException;

    /**
     * Unlike the platform Stub, there is no onTransact, so remote calls never reach these
     * callbacks.
     */
    abstract class Stub extends Binder implements IMountServiceListener {
        static final String DESCRIPTOR = "IMountServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
