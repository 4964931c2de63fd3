package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;
import android.util.Log;

/**
 * Observer to get notified when application data removal is complete.
 * 
 */
class PackageDataObserver extends IPackageDataObserver.Stub {

	private static final String TAG = "pack";

	/**
	 * -1 marks that no callback has arrived yet; the callback sets 1 for success and 0 for
	 * failure.
	 */
	private volatile int result = -1;
	private volatile boolean finish;

	/**
	 * Gets the operation result. <b>Important</b>. Wait for hasResult to be true
	 * before initiating this call
	 * 
	 * @return integer result of the operation
	 */
	public synchronized int getOperationResult() {
		return result;
	}

	/**
	 * Runs on a binder thread. The lock plus notifyAll wakes any thread waiting on this observer.
	 */
	@Override
    public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {
		synchronized (this) {
			// Logs the result before it is updated, so the value shown is still the previous one.
			Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%s]", result));

			result = (succeeded) ? 1 : 0;
			finish = true;
			notifyAll();
		}
	}

	/**
	 * Indicates whether the operation is complete.
	 * 
	 * @return boolean indicating if the operation has complete
	 */
	public synchronized boolean hasResult() {
		return finish;
	}
}
