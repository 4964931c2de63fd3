// Stand-in for the hidden platform mount service interface (android.os.storage.IMountService), gone from the API 35
// platform (its successor IStorageManager has other methods). Stub.asInterface finds an implementation registered in
// the same process (a Stub subclass); a platform without the old service has none, so the answer is then null.
package android.os.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IMountService extends IInterface {

    void registerListener(IMountServiceListener listener) throws RemoteException;

    /** The volumes, as StorageVolume parcelables. */
    Parcelable[] getVolumeList() throws RemoteException;

    /** Paths of the external volumes. */
    String[] getExternalVolumeList() throws RemoteException;

    String getVolumeState(String mountPoint) throws RemoteException;

    /** A StorageResultCode. */
    int mountVolume(String mountPoint) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force) throws RemoteException;

    void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) throws RemoteException;

    /** A StorageResultCode. */
    int formatVolume(String mountPoint) throws RemoteException;

    /** Ids of the processes using the volume. */
    int[] getStorageUsers(String mountPoint) throws RemoteException;

    boolean isExternalStorageEmulated() throws RemoteException;

    boolean isUsbMassStorageEnabled() throws RemoteException;

    void setUsbMassStorageEnabled(boolean enable) throws RemoteException;

    boolean isUsbMassStorageConnected() throws RemoteException;

    abstract class Stub extends Binder implements IMountService {
        static final String DESCRIPTOR = "IMountService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMountService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The platform Stub wraps a binder from another process in a proxy; this one gives
            // null for it.
            return local instanceof IMountService ? (IMountService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
