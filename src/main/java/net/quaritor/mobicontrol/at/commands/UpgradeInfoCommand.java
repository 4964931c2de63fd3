/*
 * Drives the installer's progress display from the first parameter. "end", in any letter case,
 * launches EnrollmentActivity with the progress-bar-stop action. Any other value is read as a
 * block count: the connected action is broadcast, then a progress-bar-start message carrying that
 * count is sent. A missing parameter yields failure.
 */
package net.quaritor.mobicontrol.at.commands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;

/**
 * Command for showing progress bar in the installer
 */
public class UpgradeInfoCommand implements Command {

    public static final String NAME = "__upgradeinfo";
    /**
     * Bundle key under which the block count travels in the progress-bar-start message.
     */
    public static final String TOTAL_BLOCKS_KEY = "totalBlocks";

    private final Logger logger;
    private final Context context;
    private final MessageBus broadcaster;

    @Inject
    public UpgradeInfoCommand(final Logger logger, final Context context, final MessageBus broadcaster) {
        this.logger = logger;
        this.context = context;
        this.broadcaster = broadcaster;
    }

    @Override
    public CommandResult execute(final String[] params) {

        if (params.length < 1) {
            logger.errorFormat("not enough parameters for __upgradeinfo command");
            return CommandResult.failure();
        }

        if ("end".equalsIgnoreCase(params[0])) {
            launchEnrollmentActivity();
        } else {
            broadcaster.sendAction("net.quaritor.mobicontrol.INSTALLER_CONNECTED_TO_DS");
            // Integer.valueOf throws NumberFormatException for a non-numeric value such as "ten",
            // and execute does not catch it. By then the connected action has already been sent.
            startProgressBar(Integer.valueOf(params[0]));
        }
        return CommandResult.success();
    }

    private void startProgressBar(final int totalBlocks) {
        final Bundle bundle = new Bundle();

        bundle.putInt(TOTAL_BLOCKS_KEY, totalBlocks);

        broadcaster.send(Message2.create("net.quaritor.mobicontrol.installer.progress_bar_start", "apply", bundle));
    }

    private void launchEnrollmentActivity() {
        logger.debug("[UpgradeInformationCommand] launching EnrollmentActivity");
        final Intent intent = new Intent(context, EnrollmentActivity.class);
        intent.setAction("net.quaritor.mobicontrol.installer.progress_bar_stop");
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and the injected Context may be such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
