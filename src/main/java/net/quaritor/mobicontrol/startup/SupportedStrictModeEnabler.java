package net.quaritor.mobicontrol.startup;

import android.os.StrictMode;
import android.util.Log;

/**
 * Turns strict mode on for the thread and the VM, reporting every detected violation to the log.
 */
public class SupportedStrictModeEnabler implements StrictModeEnabler {

    @Override
    public void enable() {
        Log.d("mdmagent", String.format("[%s][enable] - enabling thread and vm policies", SupportedStrictModeEnabler.class.getSimpleName()));
        // The thread policy covers only the calling thread. penaltyLog only logs, so violations
        // never stop the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        // The VM policy applies process-wide, to every thread.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
