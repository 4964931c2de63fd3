package com.obdator.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class listens for the broadcast after the device has booted and handles processing
 * as appropriate.
 */
public class EnginePostBootReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Nothing starts at boot until the license flag is set.
		if (AppPreferencesEngine.getBooleanPreference(context, "PREF_LICENSE_VALIDATED") == true) {
			// Start the active protection service once the license is validated.
			Intent startActiveProtection = new Intent(context, ActiveProtectionService.class);
			context.startService(startActiveProtection);
		}
	}

}
