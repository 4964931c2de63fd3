/*
 * Applies the time-sync policy by queueing each entry point (apply, device ready, agent wipe) as a
 * task on the Pipeline. Device ready first imports the server's serialized settings into
 * TimeSyncSettings, then runSync stops any running monitor, turns system auto-sync on for a known
 * server type, and either applies the stored time zone and clock (DS) or starts an SNTP
 * TimeSyncMonitor. Wipe stops the monitor, turns auto-sync off and clears the stored settings. The
 * syncer field is the mutable state these paths share.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import java.util.TimeZone;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class TimeSyncProcessor implements Policy {
    /**
     * Running SNTP monitor, or null when none runs; set only by startSntpSync and released only by
     * stopSync.
     */
    private TimeSyncMonitor syncer;
    private final TimeSyncManager systemTime;
    final TimeSyncSettings settings;
    private final Logger logger;
    private final Clock scheduler;
    private final Pipeline executor;

    @Inject
    public TimeSyncProcessor(@NotNull final TimeSyncManager systemTime, @NotNull final TimeSyncSettings settings,
                             @NotNull final Logger logger, @NotNull final Clock scheduler,
                             @NotNull final Pipeline executor) {
        this.systemTime = systemTime;
        this.settings = settings;
        this.logger = logger;
        this.scheduler = scheduler;
        this.executor = executor;
    }

    @Override
    public void apply() {
        executor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                runSync();
            }
        });
    }


    /**
     * Runs on the agentWipe message as well as through the Policy interface.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws PolicyException {
        executor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                stopSync();
                // The monitor is stopped before auto-sync is turned off and the settings are
                // cleared, so it cannot resync against settings being removed.
                setTimeSyncOptions(false);
                settings.clearSettings();
            }
        });
    }

    @Override
    public void rollback() throws PolicyException {
    }

    /**
     * Import precedes runSync inside one task, so runSync reads the values this message just
     * delivered.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceReady(final Message2 message) {
        executor.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                applyServerSettings(message);
                runSync();
            }
        });
    }

    public void setSyncTimer(final long timer) {
        systemTime.setTime(timer);
    }

    /**
     * When no zone matches either by ID or by display name, the device default zone is applied;
     * dstTzName does not affect the lookup.
     */
    public void setTimeZone(final String stdTzName, final String dstTzName) {
        final TimeZone tz = findTimeZone(stdTzName, dstTzName);
        systemTime.setTimeZone(tz.getID());
    }

    final void runSync() {
        logger.info("[timesync][TimeSyncProcessor][apply]");

        // Stopping first keeps a repeated apply from leaving an earlier monitor running beside the
        // new one.
        stopSync();

        final ServerType serverType = settings.getServerType();

        logger.debugFormat("[timesync][TimeSyncProcessor][apply] ServerType=%s", serverType.toString());

        // UNKNOWN (also what a missing stored value reads as) leaves the system auto-sync flag
        // untouched.
        if (serverType != ServerType.UNKNOWN) {
            setTimeSyncOptions(true);
        }

        // Any other server type starts nothing beyond the auto-sync change above.
        switch (serverType) {
            case SYNC_USING_DS:
                startDsSync();
                break;

            case SYNC_USING_SNTP_SERVERS:
                startSntpSync();
                break;
        }
    }

    private void startSntpSync() {
        // The monitor receives the sync and error intervals in milliseconds, both SNTP servers
        // (either may be null), this processor, and a new SntpClient; onSchedule starts it at
        // once.
        syncer = new TimeSyncMonitor(settings.getSyncInterval(),
                settings.getErrorInterval(), settings.getDefaultSntpServer(),
                settings.getSecondarySntpServer(), logger,
                this, new SntpClient(logger, scheduler));
        syncer.onSchedule();
    }

    private void startDsSync() {
        // The time zone is set only when the DEP sync type is DS or SNTP; the clock step below
        // runs regardless.
        if (settings.isDepTimeSyncEnabled()) {
            setTimeZone(settings.getStdTimeZoneName(), settings.getDstTimeZoneName());
        }

        final long syncTimer = settings.getSyncTimer();

        // Zero is what getSyncTimer returns when no timer is stored, so the clock is left alone.
        if (syncTimer != 0L) {
            setSyncTimer(syncTimer);
        }
    }

    final void applyServerSettings(final Message2 message) {
        // The message data must carry the whole serialized settings blob under the "settings" key.
        final String serializedSettings = message.getData().getString("settings");

        final KeyValueStore keyValueStore = new KeyValueStore(serializedSettings);

        settings.importSettings(keyValueStore);
    }

    final void stopSync() {
        if (syncer != null) {
            syncer.onRemove();
            syncer = null;
        }
    }

    private void setTimeSyncOptions(final boolean value) {
        logger.debugFormat(
                "[timesync][TimeSyncProcessor][enableTimeSyncOptions] resetting system time sync options, new state: %s",
                value);

        systemTime.setAutoSync(value);
    }

    private TimeZone findTimeZone(final String stdTzName, final String dstTzName) {
        boolean found = false;
        TimeZone tz = TimeZone.getTimeZone(stdTzName);

        // An unknown ID resolves to the same zone as an empty ID, so search by display name instead
        if (TimeZone.getTimeZone("").getID().equals(tz.getID())) {
            final String[] availableIds = TimeZone.getAvailableIDs();

            // The first available zone whose long display name, in the default locale, contains
            // stdTzName is used, so a short fragment may match an unintended zone.
            for (final String id : availableIds) {
                final TimeZone availableTz = TimeZone.getTimeZone(id);

                if (availableTz.getDisplayName().contains(stdTzName)) {
                    tz = availableTz;
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Without a match the device default zone is returned and applied.
                tz = TimeZone.getDefault();
            }
        }
        return tz;
    }
}
