/*
 * Turns device administration on or off based on a numeric first parameter. Enabling does not
 * activate admin directly. It posts a notification when admin is inactive, or broadcasts a
 * localized info message when admin is already active. Any other integer disables admin, and a
 * missing or non-integer parameter yields failure.
 */
package net.quaritor.mobicontrol.at.commands;

import static net.quaritor.mobicontrol.util.StringUtils.normalize;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * Device admin activation command
 */

public class DevAdminCommand implements Command {
    public static final String NAME = "__devadmin";

    private final DeviceAdministrationManager deviceAdminManager;
    private final DeviceAdminNotificationManager adminNotifier;
    private final MessageBus broadcaster;
    private final Context context;
    private final Logger logger;

    @Inject
    DevAdminCommand(
            final DeviceAdministrationManager deviceAdminManager,
            final DeviceAdminNotificationManager adminNotifier,
            final MessageBus broadcaster,
            final Context context,
            final Logger logger) {
        this.deviceAdminManager = deviceAdminManager;
        this.adminNotifier = adminNotifier;
        this.broadcaster = broadcaster;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] params) {
        final int nParams = params.length;
        if (nParams < 1) {
            logger.errorFormat("privateDeviceAdmin: too few arguments. args count[%d] ", nParams);
            return CommandResult.failure();
        }

        // Only 1 enables. Any other integer, such as 0, 2 or -1, falls through to disableAdmin.
        int enable;
        try {
            // A value that is not an integer after normalize, such as "on", is rejected with
            // failure.
            enable = Integer.parseInt(normalize(params[0]));
        } catch (final NumberFormatException e) {
            logger.error("Invalid parameter format, 0 or 1 expected", e);
            return CommandResult.failure();
        }

        if (enable == 1) {
            if (!deviceAdminManager.isAdminActive()) {
                // Success is returned right after posting the notification. Activation itself is
                // not awaited here.
                adminNotifier.addNotification();
            } else {
                broadcaster.send(DsMessage.createInfoBusMessage(context.getString(StringResourceIds.str_pending_device_admin_already_activated),
                        EventType.CUSTOM_MESSAGE));
            }
        } else {
            deviceAdminManager.disableAdmin();
        }

        return CommandResult.success();
    }
}
