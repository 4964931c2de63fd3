/*
 * Script command that clears the remote-control detection attempt counter so that
 * DetectionStatus.getApis probes again. It ignores its arguments and reports SUCCESS.
 */
package net.quaritor.mobicontrol.mdmconfig;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class ResetFailedDetectionCommand implements Command {
    public static final String RESET_FAILED_FLAG = "_resetfailedrcdetectionflag";
    private final Context context;

    @Inject
    public ResetFailedDetectionCommand(Context context) {
        this.context = context;
    }

    @Override
    public CommandResult execute(String[] args) {
        // A fresh DetectionStatus is enough because the counter lives in shared preferences, not
        // in the object.
        final DetectionStatus detectionStatus = new DetectionStatus(context);
        detectionStatus.resetDetection();
        return CommandResult.SUCCESS;
    }
}
