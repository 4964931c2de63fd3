/*
 * Base for kiosk URI handlers that keeps the Context, starts activities and shows short toasts.
 * startIntent calls applyLaunchFlags before startActivity. By default that hook adds the new-task,
 * exclude-from-recents and clear-top flags, and subclasses may override it to change them.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;

public abstract class UriLauncher {

    private final Context context;

    /**
     * Protected constructor that saves reference to the context.
     *
     * @param context application context
     */
    protected UriLauncher(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected void startIntent(Intent i) {
        applyLaunchFlags(i);
        getContext().startActivity(i);
    }

    protected void applyLaunchFlags(Intent intent) {
        addNewTaskFlags(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    protected void addNewTaskFlags(Intent intent) {
        // New-task is needed because the context may not be an Activity, and starting an activity
        // from a non-activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    protected void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    abstract boolean handleUri(Uri uri) throws LockdownException;
}
