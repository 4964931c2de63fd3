/*
 * Declares the single callback that handles one broadcast Intent with its Context.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

public interface BroadcastProcessor {
	void onProcess(Context context, Intent intent);
}
