/*
 * Sends the install state of one package descriptor to the server as a notification message
 * stamped with the device id. reportInstalled builds the message and sendStatusMessage flags and
 * queues it. A send failure is only logged, so callers such as the uninstaller's finally block are
 * never interrupted by it.
 */
package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the status reporting.
 */
public class PackageStatusReporter {

    /**
     * Source of the device id written into every status message.
     */
    private final HardwareInfo configuration;
    private final ControllableMessageQueue messageSender;
    private final Logger logger;

    /**
     * Constructs an instance of {@link PackageStatusReporter}.
     *
     * @param configuration             the hardware info instance
     * @param messageSender             the message sender
     * @param logger                    the logger
     */
    @Inject
    public PackageStatusReporter(@NotNull final HardwareInfo configuration, @NotNull final ControllableMessageQueue messageSender, @NotNull final Logger logger) {

        this.configuration = configuration;
        this.messageSender = messageSender;
        this.logger = logger;
    }

    /**
     * Synchronized so that concurrent reports on one instance build and send their messages one at
     * a time. The descriptor's DS status must already be set, as the uninstaller does just before
     * calling, because it is copied into the message as is.
     */
    public synchronized void reportInstalled(final PackageDescriptor pkg) {
        final CommInstallStatusMsg statMsg = new CommInstallStatusMsg(logger, configuration.getDeviceId3());
        final PackageAction state = pkg.getState();
        logger.debugFormat("[pack][PackageStatusReporter][reportPackagesStatus] Installed %s, updating DB", pkg);
        // Each call adds exactly one status entry: the name, package id, DS status, the command of
        // the current state and the container.
        statMsg.addStatus(pkg.getName(), pkg.getPackageId(), pkg.getDsStatus(), state.getCommand(), pkg.getContainer());

        logger.debugFormat("[pack][PackageStatusReporter][reportPackagesStatus] Notifying package status to server \n\t Status report: %s", statMsg);
        sendStatusMessage(statMsg);
    }

    private void sendStatusMessage(final CommInstallStatusMsg statMsg) {
        statMsg.setNotificationFlag();
        try {
            messageSender.send(statMsg);
        } catch (final IOException ie) {
            logger.error("[pack][PackageStatusReporter][sendStatusMessage] Failed to report package installation to DS", ie);
        }
    }

}
