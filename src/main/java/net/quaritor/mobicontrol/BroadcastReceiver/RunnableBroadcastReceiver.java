/*
 * Runs one fixed Runnable on the given Executor each time any broadcast arrives, ignoring the
 * intent. onReceive returns once the task is handed over, so the work may outlive the callback.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;

/**
 * Executes the given runnable when a broadcast is received
 */
public class RunnableBroadcastReceiver extends BroadcastReceiver {
	private Executor executor;
	private Runnable runnable;

	public RunnableBroadcastReceiver(Executor executor, Runnable runnable) {
		this.executor = executor;
		this.runnable = runnable;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		executor.execute(runnable);
	}
}
