package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;

/**
 * Launches App with specified intent
 */
public class IntentActionHandler extends UriLauncher {

    public static final String INTENT_ACTION = "intentaction";

    @Inject
    protected IntentActionHandler(Context context) {
        super(context);
    }

    @Override
    boolean handleUri(Uri uri) throws LockdownException {
        boolean isCompleted = false;
        String action = uri.getHost();
        // A URI with no host has nothing to launch, so it returns false and the caller treats the
        // URL as unhandled.
        if (action != null) {
            Intent intent = new Intent(action);
            // NEW_TASK lets the start work from a non-activity context. SINGLE_TOP reuses the
            // target if it is already on top of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                getContext().startActivity(intent);
                isCompleted = true;
            } catch (ActivityNotFoundException e) {
                // ignore error
            }
        }
        return isCompleted;
    }
}
