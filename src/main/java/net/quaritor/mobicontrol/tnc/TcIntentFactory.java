/*
 * Creates an explicit TcActivity intent with FLAG_ACTIVITY_NEW_TASK, so callers holding a
 * non-activity context can start it.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.annotation.Legacy;

@Legacy
public class TcIntentFactory {
    protected TcIntentFactory(){

    }

    public Intent createIntent(Context context) {
        Intent tcIntent = new Intent(context, TcActivity.class);
        tcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return tcIntent;
    }
}
