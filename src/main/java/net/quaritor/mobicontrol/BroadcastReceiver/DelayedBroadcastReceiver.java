package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastService;

/**
 * Receiver that does not process broadcasts itself, but forwards the received
 * intent to BroadcastService together with the name of the receiving class.
 */
public class DelayedBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The intent is handed to BroadcastService together with the concrete subclass's canonical
	 * name, so the service can tell which receiver caught it. Nothing is processed here.
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {

		final Intent serviceIntent = new Intent(context, BroadcastService.class);
		serviceIntent.putExtra("broadcast_message", intent);
		serviceIntent.putExtra("className", getClass().getCanonicalName());
		context.startService(serviceIntent);
	}
}
