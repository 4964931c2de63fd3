/*
 * Background thread that decides when the system lock-screen flow has ended. After a 3 s delay it
 * polls every 2 s until the store is usable or the top activity of the most recent task is no
 * longer a Settings lock screen, then calls the listener once while holding the listener's lock.
 * Interrupts are swallowed, so only that condition ends the loop.
 */
package net.quaritor.mobicontrol.device.security;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

class PasswordFinishChecker extends Thread {
	final KeyStoreUnlockActivity activity;
	
	private final PasswordFinishListener listener;
	
	PasswordFinishChecker(KeyStoreUnlockActivity activity, PasswordFinishListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	private boolean isPasswordActivityOnTop(List<RunningTaskInfo> tasks) {
		if (tasks != null && !tasks.isEmpty()) {
			// getRunningTasks(1) returns at most one task; an empty list means no password screen.
			ComponentName cn = tasks.get(0).topActivity; // Running task zero is
															// always assumed to
															// be in foreground
			if (cn != null) {

				// Matching ignores case, so com.android.settings with a class name containing
				// ChooseLockGeneric counts as a password screen and polling continues.
				return cn.getPackageName().equals("com.android.settings") &&
						(cn.getClassName().toLowerCase().contains("chooselock") ||
								cn.getClassName().toLowerCase().contains("confirmlock"));
			}
		}

		// A null or empty task list, or no top activity, counts as no password screen and ends
		// polling.
		return false;
	}

	@Override
	public void run() {
		activity.logger.debug("[KeyStoreUnlockActivity$PasswordFinishChecker] - begin");
		// poll getRunningTasks until top activity in foreground
		// is not com.android.settings.ChooseLockGeneric or
		// com.android.settings.ConfirmLockPassword
		sleepQuietly(3000L);
		while (true) {
			activity.logger.debug("[KeyStoreUnlockActivity] Checking for password action completion ..");
			List<RunningTaskInfo> tasks = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			// got KeyStoreState=USABLE
			boolean finished = activity.keyStoreLockManager.isUsable() || !isPasswordActivityOnTop(tasks);
			if (finished)
				break;
			else
				sleepQuietly(2000L);
		}
		activity.logger.warning("[KeyStoreUnlockActivity] Either password set or dialog cancelled!");
		synchronized (listener) {
			listener.onFinish();
		}
		activity.logger.debug("[KeyStoreUnlockActivity$PasswordFinishChecker] - end");
	}

    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) { /* do nothing */
        }
    }
}
