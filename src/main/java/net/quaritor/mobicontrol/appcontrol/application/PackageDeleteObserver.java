package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;
import android.util.Log;

/**
 * The Class PackageDeleteObserver. Observer to get notified when package deletion is complete.
 */
public class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

    private static final String TAG = "pack";
    /**
     * -1 until a callback arrives, which equals DELETE_FAILED_INTERNAL_ERROR, so check hasResult
     * before trusting it.
     */
    private volatile int result = -1;
    private volatile boolean finish;

    /**
     * Gets the operation result.
     * 
     * @return the operation result
     */
    public synchronized int getOperationResult() {
        return result;
    }

    /**
     * Single-argument form maps a boolean onto the UninstallErrors codes.
     */
    public void packageDeleted(final boolean succeeded) throws RemoteException {
    	synchronized (this)  {
            result = (succeeded) ? UninstallErrors.DELETE_SUCCEEDED : UninstallErrors.DELETE_FAILED_INTERNAL_ERROR;
            // Positive codes mean success and are logged at debug level; others are logged as
            // errors.
            if (result > 0) {
            	Log.d(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%d]", result));
            } else {
            	Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: result[%d]", result));
            }
            finish = true;
            notifyAll();
        }
    }
    
    /**
     * Package deleted.
     * 
     * @param packageName
     *            the package name
     * @param aResult
     *            the result
     */
    @Override
    public void packageDeleted(final String packageName, final int aResult) throws RemoteException {
        // Stores the platform status code unchanged and wakes waiters through notifyAll.
        synchronized (this)  {
    		result = aResult;
            if (result > 0) {
            	Log.d(TAG, String.format("PackageDeleteObserver.packageDeleted: package[%s] status[%d]", packageName, result));
            } else {
            	Log.e(TAG, String.format("PackageDeleteObserver.packageDeleted: package[%s] status[%d]", packageName, result));
            }
            finish = true;
            notifyAll();
        }
    }


    /**
     * Checks for result.
     * 
     * @return true, if successful
     */
    public synchronized boolean hasResult() {
        return finish;
    }

}
