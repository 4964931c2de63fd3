/*
 * Reminds the user about pending actions with a chain of one-shot alarms whose delay shrinks each
 * time. Each broadcast either prompts through PendingActionManager or, when nothing is pending,
 * resets the delay to 15 minutes. It then schedules the next alarm and saves the delay under the
 * policy/nagging_interval setting. scheduleNextCheck loads the saved delay when the in-memory
 * value is 0, arms the alarm and then shortens the delay, so the saved value is the one for the
 * following alarm.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Broadcast receiver for nagging user about pending actions.
 */
public class Nagger extends BroadcastReceiver {
    @Legacy
    static final String NAGGING_INTERVAL = "nagging_interval";

    /**
     * Initial reminder interval in milliseconds.
     */
    @Legacy
    static final int INITIAL_INTERVAL = 15 * 60 * 1000;
    static final int ONE_MINUTE = 60 * 1000;

    @Legacy
    static final int MINIMUM_INTERVAL = 3 * ONE_MINUTE;

    @Legacy
    static final int DECREASE_INTERVAL = ONE_MINUTE;

    private static final String NAGGER_ACTION = "net.quaritor.mobicontrol.policy.messagebus.NAGGER";

    private static final String POLICY_CHECK = "policy";

    /**
     * Delay in milliseconds for the next alarm; 0 means it has not been loaded yet.
     */
    private int annoyInterval;
    private final PendingActionManager pendingActionManager;
    private final Logger logger;
    private final SettingsStorage settingsStorage;

    private final AlarmManager alarmManager;
    private final Intent schedulingIntent;
    private PendingIntent pendingIntent;

    @Inject
    public Nagger(final AlarmManager alarmManager, final PendingActionManager pendingActionManager, final Logger logger, final SettingsStorage settingsStorage) {
        Preconditions2.checkNotNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        Preconditions2.checkNotNull(alarmManager, "alarmManager parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
        Preconditions2.checkNotNull(settingsStorage, "settingsStorage parameter can't be null.");

        this.alarmManager = alarmManager;
        this.pendingActionManager = pendingActionManager;
        this.logger = logger;
        this.settingsStorage = settingsStorage;

        schedulingIntent = new Intent(NAGGER_ACTION);
    }

    private int getAnnoyInterval() {
        final SettingsKey intervalKey = SettingsKey.forNameAndKey(POLICY_CHECK, NAGGING_INTERVAL);
        // Falls back to 15 minutes (900000 ms) when no integer is stored; the result also
        // overwrites the field.
        annoyInterval = settingsStorage.getValue(intervalKey).getInteger().or(INITIAL_INTERVAL);
        logger.debug("[Nagger][getAnnoyInterval]loaded interval: " + annoyInterval);
        return annoyInterval;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        requestUserAction();
        logger.debug("[Nagger][onReceive]Scheduling next run for " + getClass().getName());
        scheduleNextCheck(context);
        // Saved after scheduling, so the stored value is already shortened: a 15-minute alarm
        // stores 840000 ms, the delay for the next one.
        final SettingsKey intervalKey = SettingsKey.forNameAndKey(POLICY_CHECK, NAGGING_INTERVAL);
        final SettingsValue settingsValue = SettingsValue.fromInt(annoyInterval);
        logger.debug("[Nagger][onReceive]Saving interval: " + annoyInterval);
        settingsStorage.putValue(intervalKey, settingsValue);
    }

    private void requestUserAction() {
        // With nothing pending there is no prompt and the delay restarts at 15 minutes, but
        // onReceive still schedules another alarm.
        if (pendingActionManager.getAllActions().isEmpty()) {
            logger.debug("[Nagger][requestUserAction]No actions pending.");
            annoyInterval = INITIAL_INTERVAL;
        } else {
            pendingActionManager.remindUser();
        }
    }

    @Legacy
    private void decreaseInterval() {
        if (annoyInterval > DECREASE_INTERVAL) {
            annoyInterval -= DECREASE_INTERVAL;
            if (annoyInterval < MINIMUM_INTERVAL) {
                annoyInterval = MINIMUM_INTERVAL;
            }
        } else {
            annoyInterval = MINIMUM_INTERVAL;
        }
    }

    public void scheduleNextCheck(final Context context) {
        // A fresh instance starts at 0, so it continues from the last saved delay instead of
        // starting over.
        if (annoyInterval == 0) {
            annoyInterval = getAnnoyInterval();
        }

        logger.debugFormat("[Nagger][scheduleNextCheck]Setting up a new reminding event in %d minutes", annoyInterval / ONE_MINUTE);

        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent made from the same intent and
        // request code 0, so only one reminder is outstanding.
        pendingIntent = PendingIntent.getBroadcast(context, 0, schedulingIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; a reminder that
        // falls due waits until the device is awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + annoyInterval, pendingIntent);

        decreaseInterval();
    }

    /**
     * The scheduling intent has no category, and Android's category test accepts intents with
     * none, so it still matches this filter.
     */
    public static IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(NAGGER_ACTION);
        filter.addCategory("net.quaritor.mobicontrol");

        return filter;
    }

    public void cancel() {
        if (null != pendingIntent) {
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
        }

        logger.debug("[Nagger][cancel] alarm cancelled");
    }
}
