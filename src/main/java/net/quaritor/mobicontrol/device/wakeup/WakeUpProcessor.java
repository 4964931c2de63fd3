/*
 * Owns the single wake-up schedule. setWakeUpSchedule cancels any earlier schedule, lazily builds
 * the listener and wake lock controller, registers with the Scheduler and persists through
 * SchedulePreference; cancelWakeUpSchedule erases the stored copy and, if the scheduler still has
 * it, releases the lock and removes it. Stored schedules are restored on the post_startup topic
 * and the lock is released on pre_shutdown. holdTimeout and wakeLockController stay
 * package-visible for WakeScheduleListener.
 */
package net.quaritor.mobicontrol.device.wakeup;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.schedule.ScheduleFactory;
import net.quaritor.mobicontrol.schedule.Scheduler;

import org.jetbrains.annotations.NotNull;

/**
 * Wake up processor.
 *
 */
@SubscriberMarker
public class WakeUpProcessor {
    private static final long MAX_HOLD_TIMEOUT_MS = 20000L;
    private static final long DEFAULT_HOLD_TIMEOUT_MS = 5000L;

    /**
     * Saving null makes SchedulePreference clear the file and write nothing back.
     */
    private static final ScheduleFactory EMPTY_SCHEDULE = null;

    private final Scheduler scheduleManager;
    private final SchedulePreference schedulePreference;
    private ScheduleFactory schedule;
    private WakeScheduleListener scheduleListener;

    final Context context;
    final Logger logger;

    /**
     * Read by WakeScheduleListener at each firing; 5000 ms until a schedule sets it.
     */
    long holdTimeout;
    /**
     * Null until the first initialize, which also creates scheduleListener.
     */
    WakeLockController wakeLockController;


    @Inject
    public WakeUpProcessor(@NotNull Context context, @NotNull Scheduler scheduleManager, @NotNull Logger logger) {
        this.scheduleManager = scheduleManager;
        //Save a reference of whole context to pass to WakeLockController
        this.context = context;
        this.logger = logger;

        this.schedulePreference = new SchedulePreference(this);
        this.holdTimeout = DEFAULT_HOLD_TIMEOUT_MS;
    }

    private void initialize(Context context, Logger logger) {
        logger.debug("[WakeUpProcessor] Initializing wake processor ...");

        this.scheduleListener = new WakeScheduleListener(this);
        this.wakeLockController = new WakeLockController(context, logger);
    }

    public void setWakeUpSchedule(ScheduleFactory wakeSchedule, long holdTimeout) {
        this.logger.infoFormat("[WakeUpProcessor][setWakeUpSchedule] Dump info: \n" +
                "\t wakeSchedule=%s \n" +
                "\t holdTimeout=%s", wakeSchedule, holdTimeout);

        // A null or id-less schedule is ignored: the previous schedule stays registered and
        // stored.
        if (wakeSchedule == null || TextUtils.isEmpty(wakeSchedule.getId())) return;

        // The earlier schedule is cancelled first, which also clears its stored copy before the
        // new one is saved below.
        if (this.wakeLockController != null && this.schedule != null) {
            // Clear previous wake-up schedule.
            cancelWakeUpSchedule();
        }

        this.holdTimeout = holdTimeout;
        this.schedule = wakeSchedule;

        // Must run before scheduling so the listener passed to the Scheduler is not null.
        if (this.wakeLockController == null) initialize(this.context, this.logger);

        // Setup wake wake_schedule and persist it.
        this.scheduleManager.schedule(this.schedule, this.scheduleListener);

        schedulePreference.saveSchedule(wakeSchedule, holdTimeout);

        this.logger.debug("[WakeUpProcessor] Wake up scheduled and stored!");
    }

    public void cancelWakeUpSchedule() {
        this.logger.debug("[WakeUpProcessor][cancelWakeUpSchedule] Cancelling any relevant wake schedule ..");
        schedulePreference.saveSchedule(EMPTY_SCHEDULE, 0L);

        // schedule is assigned only in setWakeUpSchedule, which initializes the controller just
        // after, so wakeLockController is non-null here.
        if (this.schedule != null && this.scheduleManager.isScheduled(this.schedule.getId())) {
            this.logger.debugFormat("[%s] Clearing wake lock {%s} ..", getClass().getSimpleName(), this.schedule.getId());

            // Clear any held wake locks.
            this.wakeLockController.release();
            // Cancel any wake timers.
            this.scheduleManager.remove(this.schedule.getId());
        }
    }

    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup")})
    public void onAgentStart() {
        logger.debug("[WakeUpProcessor][onAgentStart] - begin");
        ScheduleFactory scheduledWake = schedulePreference.readSchedule();
        // Restoring goes through setWakeUpSchedule, which stores the same schedule again with its
        // saved absolute times.
        if (scheduledWake != null) {
            long holdTimeout = schedulePreference.readHoldTimeout();
            setWakeUpSchedule(scheduledWake, holdTimeout);
        }
        logger.debug("[WakeUpProcessor][onAgentStart] - end");
    }

    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.pre_shutdown")})
    public void onAgentStop() {
        logger.debug("[WakeUpProcessor][onAgentStop] - begin");

        // Initializing first gives release a controller even if no schedule was ever set;
        // releasing a lock that is not held only logs a warning.
        if (this.wakeLockController == null) initialize(this.context, this.logger);

        // Ensure any held wake locks are cleared.
        this.wakeLockController.release();
        logger.debug("[WakeUpProcessor][onAgentStop] - end");
    }

}
