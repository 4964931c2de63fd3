package com.obdator.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Runs the shields in the background: the execution shield (foreground application monitor) and
 * the file system monitor, each when its switch is on. The shields run only under a valid engine
 * licence; without one the service stops itself.
 */
public class ActiveProtectionService extends Service {

	/**
	 * Source of the engine's data key (see Extracto). Kept as the project ships it.
	 */
	private static final String SUPER_STRING = "DEFINITIONS_KEY_PLACEHOLDER";

	private static Handler m_handler;
	private ExecutionShield m_executionShield;

	public static String getSuperString() {
		return SUPER_STRING;
	}

	/**
	 * Handler on the main thread, for work the engine posts from its own threads.
	 */
	public static synchronized Handler getHandler() {
		// Created on first use. The lock keeps two threads from making two handlers.
		if (m_handler == null) {
			m_handler = new Handler(Looper.getMainLooper());
		}
		return m_handler;
	}

	public static void startService(Context context) {
		context.startService(new Intent(context, ActiveProtectionService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Checked on every start. Without a licence, shields from an earlier start are
			// stopped, and START_NOT_STICKY keeps the system from restarting the service.
			EngineLicenseManager.checkLicenseValid(this);
		} catch (RuntimeException e) {
			Logging.w("Active protection not started: " + e.getMessage());
			stopShields();
			stopSelf();
			return START_NOT_STICKY;
		}

		if (ActiveProtection.getExecutionShieldEnabled(this)) {
			if (m_executionShield == null) {
				// Kept across start commands, and given the application context rather than the
				// service.
				m_executionShield = new ExecutionShield(getApplicationContext());
			}
			m_executionShield.start();
		} else if (m_executionShield != null) {
			m_executionShield.stop();
		}

		if (ActiveProtection.getFileSystemShieldEnabled(this)) {
			ActiveProtection.startFileSystemMonitor(getApplicationContext());
		} else {
			ActiveProtection.stopFileSystemMonitor();
		}
		Logging.d("Active protection running");
		// Asks the system to restart the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopShields();
		super.onDestroy();
	}

	private void stopShields() {
		if (m_executionShield != null) {
			m_executionShield.stop();
		}
		ActiveProtection.stopFileSystemMonitor();
	}
}
