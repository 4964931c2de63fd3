/*
 * Receives the periodic alarm broadcast for one policy checker and, when needed, prompts the user
 * to accept the policy. Each onReceive decides whether to nag, then always schedules the next
 * alarm through the checker's scheduler, so the chain of checks keeps itself going. It also
 * listens on the message bus for lockdown start and finish, and while lockdown is active the user
 * is not prompted. Nagging is also skipped when device admin is inactive or the policy is
 * accepted; in those cases the scheduler's interval goes back to its default.
 */
package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

public class PolicyCheckBroadcastReceiver extends BroadcastReceiver implements MessageListener {
    private final AlarmManager alarmManager;
    private final PolicyChecker policyChecker;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final Logger logger;
    private final EventJournal eventJournal;
    /**
     * Built once from the checker's action and a fixed category, matching the intent filter the
     * lifecycle listener registers this receiver with.
     */
    private final Intent schedulingIntent;
    private final PolicyScheduler policyScheduler;

    /**
     * Starts false and changes only when receive handles a lockdown message.
     */
    private boolean lockdownActive;

    public PolicyCheckBroadcastReceiver(@NotNull final AlarmManager alarmManager, @NotNull final PolicyChecker policyChecker,
                                        @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                        @NotNull final Logger logger, @NotNull final EventJournal eventJournal) {
        this.alarmManager = alarmManager;
        this.policyChecker = policyChecker;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.logger = logger;
        this.eventJournal = eventJournal;
        this.schedulingIntent = getIntent(this.policyChecker);
        this.lockdownActive = false;
        this.policyScheduler = policyChecker.getScheduler();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The branches are checked in order, so an inactive admin skips the check even when
        // lockdown is on or the policy was accepted.
        if (!deviceAdministrationManager.isAdminActive()) {
            logger.debug("[PolicyCheckBroadcastReceiver] Device Admin is not active, skipping policy check.");
            policyScheduler.resetInterval();
        } else if (policyChecker.isPolicyAccepted()) {
            logger.debug("[PolicyCheckBroadcastReceiver] Policy was accepted.");
            policyScheduler.resetInterval();
        } else if (lockdownActive) {
            logger.debug("[PolicyCheckBroadcastReceiver] Lockdown active, will not nag user");
            policyScheduler.resetInterval();
        } else {
            checkAndRequestUserAction(context);
        }

        // Schedule another run
        logger.debug("[PolicyCheckBroadcastReceiver] sheduling next run");
        // Runs on every path, including after a failed user action request, because any
        // PolicyActionException is caught further down.
        scheduleNextCheck(context);
    }

    @Override
    public void receive(Message2 message2) throws MessageDeliveryException {
        // Messages for other destinations are ignored.
        if (message2.isDestination("net.quaritor.mobicontrol.lockdown")) {
            // The lockdown manager sends the action "start" or "finish"; any other lockdown message
            // without "start" set to true clears the flag.
            lockdownActive = message2.isAction("start") || message2.getBoolean("start");
        }
    }

    @Legacy
    void scheduleNextCheck(final Context context) {
        // FLAG_CANCEL_CURRENT drops an earlier pending intent for the same intent, so only one
        // alarm per checker stays armed; FLAG_ONE_SHOT lets it fire once.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, schedulingIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME uses the same clock as the scheduler's next time; this alarm type does
        // not wake the device, so a check that falls due while the device sleeps fires on the next
        // wake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, policyScheduler.getNextTime(), pendingIntent);
    }

    private void checkAndRequestUserAction(final Context context) {
        try {
            // Catching here keeps a failed request from stopping onReceive before the next check
            // is scheduled.
            checkAndRequestUserActionInternal(context);
        } catch (final PolicyActionException pae) {
            logger.debugFormat("[PolicyCheckBroadcastReceiver][checkAndRequestUserAction] - error - User action request failed", pae);
        }
    }

    private void checkAndRequestUserActionInternal(final Context context) throws PolicyActionException {
        // If a previous dialog is still opened, we'll just skip the current iteration
        if (policyChecker.isUserActionPending()) {
            logger.debug("[PolicyCheckBroadcastReceiver] Policy was not accepted, but already showing the dialog.");
        } else {
            logger.debug("[PolicyCheckBroadcastReceiver] Policy was not accepted, showing the dialog.");
            // Logs the failed check to the event journal only when a new dialog is requested, not
            // on iterations skipped because a dialog is still pending.
            eventJournal.logWarning(context.getString(StringResourceIds.str_eventlog_sec_policy_failed));
            policyChecker.addPendingAction(context);
        }
    }

    private static Intent getIntent(final PolicyChecker policyChecker) {
        final Intent intent = new Intent(policyChecker.getAction());
        intent.addCategory("net.quaritor.mobicontrol");

        return intent;
    }
}
