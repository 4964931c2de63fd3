package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.Set;
import java.util.Timer;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the blacklist in PollingBlacklistStorage and, while some enabled source blocks packages,
 * polls the foreground activity on a timer and sends the user home when it is blocked.
 */
public class TimerPollingBlacklistManager implements PollingBlacklistManager {

    /**
     * Poll period in milliseconds, used as both the first delay and the interval between polls.
     */
    private static final long POLL_INTERVAL_MS = 1000;

    private final Context context;
    private final PollingBlacklistStorage storage;
    private final BlacklistHandler blacklistHandler;
    private final Logger logger;
    /**
     * Non-null exactly while polling runs. Guarded by this object's lock, since it is only touched
     * from synchronized methods.
     */
    private Timer timer;

    @Inject
    public TimerPollingBlacklistManager(@NotNull final Context context,
                                        @NotNull final PollingBlacklistStorage storage,
                                        @NotNull final BlacklistHandler blacklistHandler,
                                        @NotNull final Logger logger) {
        this.context = context;
        this.storage = storage;
        this.blacklistHandler = blacklistHandler;
        this.logger = logger;
    }

    /**
     * Clears only the stored settings. The handler and a running timer keep their state until
     * applyBlacklistSettings runs.
     */
    @Override
    public synchronized void reset() {
        storage.reset();
    }

    @Override
    public synchronized void applyBlacklistSettings() {
        // Lists are pushed to the handler before it is enabled and before polling starts, so the
        // first poll sees the current lists.
        final boolean policyEnabled = storage.isPolicyEnabled();
        blacklistHandler.setBlacklist(storage.getBlockedPackages());
        blacklistHandler.setAllowedLockdownActivities(storage.getAllowedActivities());
        blacklistHandler.setEnabled(policyEnabled);
        if (policyEnabled) {
            startPolling();
        } else {
            stopPolling();
        }
    }

    /**
     * This and the mutators below change storage only. They take effect on the device at the next
     * applyBlacklistSettings.
     */
    @Override
    public synchronized void addAllowedActivity(final String activityName) {
        storage.addAllowedActivity(activityName);
    }

    @Override
    public synchronized void removeAllowedActivity(final String activityName) {
        storage.removeAllowedActivity(activityName);
    }

    @Override
    public synchronized void removeBlockedPackage(final String source, final String packageName) {
        storage.removeBlockedApplication(source, packageName);
    }

    @Override
    public synchronized void addBlockedPackage(final String source, final String packageName) {
        storage.addBlacklistedPackage(source, packageName);
    }

    @Override
    public synchronized void setEnabled(final String source, final boolean enabled) {
        storage.setEnabled(source, enabled);
    }

    @Override
    public synchronized boolean isEnabled(final String source) {
        return storage.isEnabled(source);
    }

    @Override
    public synchronized boolean isPolicyEnabled() {
        return storage.isPolicyEnabled();
    }

    @Override
    public synchronized Set<String> getListOfBlockedPackages() {
        return storage.getBlockedPackages();
    }

    private void startPolling() {
        // Repeated applies leave a running timer alone. The task keeps reading the same handler,
        // so updated lists still reach it.
        if (timer == null) {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Daemon thread, so the timer never keeps the process alive on its own.
            timer = new Timer(getClass().getSimpleName(), true);
            timer.schedule(new PollActivitiesTimerTask(context, activityManager, blacklistHandler, homeIntent, logger),
                    POLL_INTERVAL_MS, POLL_INTERVAL_MS);
            logger.debug("[TimerPollingBlacklistManager] polling started");
        }
    }

    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so it is dropped and the next start
            // builds a new one.
            timer = null;
            logger.debug("[TimerPollingBlacklistManager] polling stopped");
        }
    }
}
