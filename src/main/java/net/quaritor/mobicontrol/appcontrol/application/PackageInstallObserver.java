package net.quaritor.mobicontrol.appcontrol.application;

import android.util.Log;

/**
 * Receives install completion from the install session's result broadcast; waiters should check
 * hasResult, since result is 0 before any callback.
 */
public class PackageInstallObserver {

    private static final String TAG = "pack";
    private volatile int result;
    private volatile boolean finished;
	
    public synchronized int getOperationResult() {
        return result;
    }

    public synchronized boolean hasResult() {
        return finished;
    }
	
	public void packageInstalled(final String packageName, final int aResult) {
		synchronized (this) {
			// Positive codes are treated as success.
			if (aResult > 0) {
				Log.i(TAG, String.format("install: application [%s] installed sucessfully", packageName));
			} else {
				Log.e(TAG, String.format("install: application [%s] installation failed. Error code [%d]", packageName, aResult));					
			}
			result = aResult;
			finished = true;
			notifyAll();
		}
	}

}
