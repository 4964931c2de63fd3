package com.obdator.engine;

import android.content.Context;

import java.util.ArrayList;

/**
 * While the device is locked down (lost device), the execution shield reports every other
 * application that comes to the front here, so the listeners can put the lock screen back.
 */
public class LockdownWatcher {

	/**
	 * Told when the lockdown has to be shown again.
	 */
	public interface LockdownListener {
		void lockdownReinstate(Context context);
	}

	private static final ArrayList<LockdownListener> m_listeners = new ArrayList<LockdownListener>();

	private LockdownWatcher() {
	}

	public static void addListener(LockdownListener listener) {
		synchronized (m_listeners) {
			if (!m_listeners.contains(listener)) {
				m_listeners.add(listener);
			}
		}
	}

	static void tellListenersAboutLockdownReinstate(Context context) {
		ArrayList<LockdownListener> listeners;
		synchronized (m_listeners) {
			listeners = new ArrayList<LockdownListener>(m_listeners);
		}
		for (LockdownListener listener : listeners) {
			try {
				listener.lockdownReinstate(context);
			} catch (Exception e) {
				Logging.e("Bad lockdown listener encountered", e);
			}
		}
	}
}
