/*
 * Guards the remote-control API probe with an attempt counter kept in the private "rc_detection"
 * preferences, and picks the active remote-control API from an ApiConfiguration. getApis raises
 * the counter before probing and clears it afterwards; resetDetection clears it on request.
 */
package net.quaritor.mobicontrol.mdmconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.remotecontrol.RemoteControlSupport;

import org.jetbrains.annotations.NotNull;

public class DetectionStatus {
    public static final String EMPTY = "";
    public static final int MAX_STATUS_COUNT = 3;
    public static final String PREFS_NAME = "rc_detection";
    public static final String KEY_STATUS_COUNTER = "status_counter";
    private final Context context;

    public DetectionStatus(final Context context) {
        this.context = context;
    }

    public void resetDetection() {
        resetCounter();
    }

    @NotNull
    public RcType detectRcApi(@NotNull final ApiConfiguration configuration) {
        if (configuration.getActiveMdms().contains(KnownMdm.SAMSUNG_ELM)) {
            return RcType.SAMSUNG_RC_V1;
        } else {
            // Needs a platform version above 8 and a signed configuration, so a signed
            // configuration on version 8 still gets NONE.
            return configuration.getPlatformVersion() > 8 && configuration.isSigned() ?
                    RemoteControlSupport.getActiveMethod() : RcType.NONE;
        }
    }

    @NotNull
    public List<RcType> getApis() {
        List<RcType> rcTypes;
        // The counter is raised before the probe and cleared only after the probe returns, so a
        // probe that throws or ends the process leaves it raised. Example: three such failures
        // leave it at 3, 3 < MAX_STATUS_COUNT is false, and later calls return only NONE until
        // resetDetection runs.
        if (isCounterBelowLimit()) {
            incrementCounter();
            rcTypes = RemoteControlSupport.getSupportedMethods();
            resetCounter();
        } else {
            rcTypes = Arrays.asList(RcType.NONE);
        }
        return rcTypes;
    }

    private boolean isCounterBelowLimit() {
        return getPrefs().getInt(KEY_STATUS_COUNTER, 0) < MAX_STATUS_COUNT;
    }

    private void incrementCounter() {
        SharedPreferences prefs = getPrefs();
        int count = prefs.getInt(KEY_STATUS_COUNTER, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_STATUS_COUNTER, count + 1);
        // commit writes synchronously, so the raised count is stored before the probe starts.
        editor.commit();
    }

    private void resetCounter() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(KEY_STATUS_COUNTER, 0);
        editor.commit();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
