// Stand-in for the push-messaging client's receiver (com.google.android.gcm.GCMBroadcastReceiver):
// hands each push broadcast to the application's push intent service.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String className = getGCMIntentServiceClassName(context);
        final Intent service = new Intent(intent);
        service.setClassName(context, className);
        // No wake lock is taken, unlike the library.
        context.startService(service);
        setResult(Activity.RESULT_OK, null, null);
    }

    /** The push intent service of the application: "<package>.GCMIntentService" unless a subclass names another. */
    protected String getGCMIntentServiceClassName(final Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
