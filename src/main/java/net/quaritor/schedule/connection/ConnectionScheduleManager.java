/*
 * Decides whether the device should connect or disconnect from the stored connection mode and, in
 * schedule mode, from a weekly schedule registered with the Scheduler. reloadSchedule, also run on
 * the post-startup bus topic, rebuilds a connect schedule firing at interval starts and a
 * disconnect schedule firing at interval ends. It registers listeners that send CONNECT_SILENT and
 * DISCONNECT on the bus. shouldConnect and shouldDisconnect reload the schedule whenever they
 * reach the schedule branch, then compare the next start and next end after the current clock
 * time. A schedule that fails to parse, has no next run, or is missing resets the mode setting to
 * 0 and reports a warning.
 */
package net.quaritor.schedule.connection;

import android.content.Context;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.comm.EventType;
import net.quaritor.deployment.ConnectionSettings;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public final class ConnectionScheduleManager {
    @NotNull
    private final Scheduler scheduler;
    @NotNull
    private final ScheduleSettings settings;
    @NotNull
    private final ConnectionSettings modeChecker;
    @NotNull
    private final Logger logger;
    @NotNull
    private final MessageBus messageSender;
    @NotNull
    private final AgentManager connectivity;
    @NotNull
    private final EventJournal eventManager;
    @NotNull
    private final Clock clock;
    @NotNull
    private final Context context;
    /**
     * Both schedule fields are replaced together by reloadSchedule and read by isInsideSchedule,
     * and both of those methods are synchronized on this instance.
     */
    private net.quaritor.mobicontrol.schedule.Schedule connectSchedule;
    private net.quaritor.mobicontrol.schedule.Schedule disconnectSchedule;


    @Inject
    public ConnectionScheduleManager(@NotNull final Scheduler scheduler,
                                     @NotNull final ScheduleSettings settings,
                                     @NotNull final ConnectionSettings modeChecker,
                                     @NotNull final Logger logger,
                                     @NotNull final MessageBus messageSender,
                                     @NotNull final AgentManager connectivity,
                                     @NotNull final EventJournal eventManager,
                                     @NotNull final Clock clock,
                                     @NotNull final Context context) {
        this.scheduler = scheduler;
        this.settings = settings;
        this.modeChecker = modeChecker;
        this.logger = logger;
        this.messageSender = messageSender;
        this.connectivity = connectivity;
        this.eventManager = eventManager;
        this.clock = clock;
        this.context = context;
    }

    public boolean shouldConnect() {
        // reloadSchedule runs only after the mode check passes, and a failed reload resets the
        // mode, so this call can change the stored setting.
        return isConnected() && ((isScheduleMode() && reloadSchedule() && isInsideSchedule()) || isManualMode());
    }

    public boolean shouldDisconnect() {
        // Mode 2 asks for a disconnect regardless of the schedule, while a disabled reconnect
        // blocks every disconnect request.
        return !modeChecker.isReconnectDisabled() && (
                (isScheduleMode() && reloadSchedule() && !isInsideSchedule()) || isPersistentMode());
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized boolean reloadSchedule() {
        try {
            // The old schedules are removed from the Scheduler first, so repeated reloads never
            // leave stale connect or disconnect runs registered.
            releaseSchedules();
            if (isScheduleMode()) {
                List<ConnectionScheduleItem> items = settings.loadSchedules();
                connectSchedule = ScheduleFactory.connectionSchedule(items, logger);
                disconnectSchedule = ScheduleFactory.disconnectionSchedule(items, logger);
                // An empty item list produces no intervals and so no next run, which is handled as
                // an error below.
                if (isWithinBoth(connectSchedule, disconnectSchedule)) {
                    scheduler.add(connectSchedule, new ScheduleEventListener(messageSender, ServiceCommand.CONNECT_SILENT));
                    scheduler.add(disconnectSchedule, new ScheduleEventListener(messageSender, ServiceCommand.DISCONNECT));
                    return true;
                }
                logger.errorFormat("[ConnectionScheduleManager][reloadAndValidateSchedule] Error in reloading the schedule, switch to manual mode");
                switchToPersistentMode();

                return false;
            }
            return false;
        } catch (ScheduleException e) {
            logger.errorFormat("[ConnectionScheduleManager][reloadAndValidateSchedule] Error in reloading the schedule, switch to manual mode, exception %s:", e.toString());
            switchToPersistentMode();
            return false;
        }
    }

    private synchronized boolean isInsideSchedule() {
        // This is reached before any successful reload, or after a failed one has released the
        // schedules.
        if (connectSchedule == null || disconnectSchedule == null) {
            switchToPersistentMode();
            return false;
        }
        long currentTime = clock.now();
        long start = connectSchedule.nextRunAfter(currentTime);
        logger.debugFormat("[ConnectionScheduleManager][isInsideSchedule] - currentTime: %s, start: %s", currentTime, start);
        long stop = disconnectSchedule.nextRunAfter(currentTime);
        logger.debugFormat("[ConnectionScheduleManager][isInsideSchedule] - currentTime: %s, stop: %s", currentTime, stop);

        // A next end that comes before the next start means a connect window is open. With
        // weekdays 08:00-17:00 at Tuesday 10:00, the next start is Wednesday 08:00 and the next
        // end Tuesday 17:00, so the device is inside; at 18:00 the next end is Wednesday 17:00, so
        // it is outside. If both lookups fail, each returns currentTime, making stop equal to
        // start and the result outside.
        boolean insideSchedule = stop < start;
        logger.debugFormat("[ConnectionScheduleManager][isInsideSchedule] - Is inside Schedule: %s", insideSchedule);
        return insideSchedule;
    }

    private boolean isConnected() {
        return connectivity.isRegistered();
    }

    private boolean isPersistentMode() {
        return settings.isPersistentConnMode();
    }

    private boolean isManualMode() {
        return settings.getConnectionMode() == 0;
    }

    public boolean isScheduleMode() {
        return settings.getConnectionMode() == 1;
    }

    private void releaseSchedules() {
        if (connectSchedule != null) {
            scheduler.remove(connectSchedule.getId());
            connectSchedule = null;
        }

        if (disconnectSchedule != null) {
            scheduler.remove(disconnectSchedule.getId());
            disconnectSchedule = null;
        }
    }

    private void switchToPersistentMode() {
        // Writing 0 leaves schedule mode, so later shouldConnect and shouldDisconnect calls skip
        // reloading until the mode is set to 1 again.
        settings.resetConnectionMode();
        messageSender.sendMessageAsync(DsMessage.createLeveledBusMessage(
                context.getString(StringResourceIds.switch_from_schedule_mode_to_persistent_mode),
                EventType.DEVICE_ERROR,
                MessageLevel.WARN));
        eventManager.logError("Device connection mode because of error has been changed from Schedule to persistent mode!");
    }

    private boolean isWithinBoth(net.quaritor.mobicontrol.schedule.Schedule connectSchedule,
                                 net.quaritor.mobicontrol.schedule.Schedule disconnectSchedule) {
        final long currentTime = clock.now();
        // Both schedules must have a run strictly after now, as DisconnectSchedule.hasNextRun
        // checks.
        return connectSchedule.hasNextRun(currentTime) && disconnectSchedule.hasNextRun(currentTime);
    }
}
