package net.quaritor.mobicontrol.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MobicontrolGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GcmIntentService.class.getCanonicalName();
	}
}
