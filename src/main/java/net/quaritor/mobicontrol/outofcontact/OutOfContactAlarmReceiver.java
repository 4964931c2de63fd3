/*
 * Runs a script file when an out-of-contact alarm broadcast arrives. It takes the script file name
 * from the intent extra and hands it to the script executor. OutOfContactManager creates and
 * registers it with these dependencies for as long as alarms are running.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

public class OutOfContactAlarmReceiver extends BroadcastReceiver {
    public static final String EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME = "scriptFileName";
    private final Logger logger;
    private final ScriptFileExecutor scriptFileExecutor;

    public OutOfContactAlarmReceiver(final ScriptFileExecutor scriptFileExecutor, final Logger logger) {
        this.logger = logger;
        this.scriptFileExecutor = scriptFileExecutor;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.infoFormat("OutOfContact: received the %s intent from the AlarmManager..",
                intent.getAction());
        // The intent must carry this extra; OutOfContactManager.createAlarmIntent always adds it.
        String scriptFileName = intent.getExtras().getString(EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME);
        logger.debugFormat("OutOfContact: executing the script file %s ..", scriptFileName);
        scriptFileExecutor.execute(scriptFileName);
    }
}
