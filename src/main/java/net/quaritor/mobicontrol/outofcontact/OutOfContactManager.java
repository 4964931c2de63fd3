/*
 * Starts and stops timed script alarms according to the device's connection state. activate
 * subscribes to connection-state messages. A state that maps to anything but CONNECTED, while
 * alarms are off, registers a receiver for one action per event configuration and schedules one
 * AlarmManager alarm for each. A later CONNECTED state cancels those alarms and unregisters the
 * receiver. updatePolicy must run before the first non-connected state arrives, because
 * startAlarms dereferences the policy. The alarmStarted flag is shared by the listener and
 * stopAlarms and keeps a repeated state from starting alarms twice.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.comm.ConnectionState;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.script.ExecutorQualifier;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.Preconditions2;

public class OutOfContactManager {
    /**
     * Delays and periods in the configurations are in minutes; this factor converts them to the
     * milliseconds AlarmManager expects.
     */
    public static final long ONE_MINUTE_MS = 1000 * 60;
    /**
     * Configuration index i gets the action ALARM_ACTION + i, for example ...ALARM0 and ...ALARM1.
     * The intent filter and the pending intents both use these names.
     */
    public static final String ALARM_ACTION = "net.quaritor.mobicontrol.outofcontact.ALARM";
    /**
     * Only broadcasters holding this permission are delivered to the registered receiver.
     */
    public static final String RECEIVE_ALARMS_PERMISSION = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";
    private final Context context;
    /**
     * Set while alarms are running and null otherwise; stopAlarms checks it so the receiver is
     * unregistered only once.
     */
    private BroadcastReceiver alarmReceiver;
    private final AlarmManager alarmManager;
    private final MessageBus messageBus;
    private final ScriptFileExecutor scriptFileExecutor;
    /**
     * Set by updatePolicy; null until the first call.
     */
    private OutOfContactPolicy policy;
    /**
     * True from a successful start until stopAlarms runs with a non-null policy list.
     */
    private boolean alarmStarted;
    /**
     * Only messages whose action names a known MachineState reach onConnectionStateChanged; other
     * actions are ignored.
     */
    private final MessageListener connectionStateListener = new MessageListener() {

        @Override
        public void receive(final Message2 message) {
            if (message.matches("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")) {
                Optional<MachineState> machineState = MachineState.forName(message.getAction());
                if (machineState.isPresent()) {
                    onConnectionStateChanged(machineState);
                }
            }
        }

    };

    private final Logger logger;

    @Inject
    public OutOfContactManager(AlarmManager alarmManager,
                               Context context,
                               MessageBus messageBus,
                               @ExecutorQualifier ScriptFileExecutor scriptFileExecutor,
                               final Logger logger) {
        Preconditions2.checkNotNull(alarmManager,
                "alarmManager parameter can't be null.");
        Preconditions2.checkNotNull(context,
                "context parameter can't be null.");
        Preconditions2.checkNotNull(logger,
                "logger parameter can't be null.");
        this.alarmManager = alarmManager;
        this.context = context;
        this.messageBus = messageBus;
        this.scriptFileExecutor = scriptFileExecutor;
        this.logger = logger;
    }

    /**
     * Only subscribes; alarms start later, when the first non-connected state message arrives.
     */
    public void activate() {
        logger.debug("OutOfContact: activating the manager..");
        registerMessageListener();
    }

    /**
     * Cancels alarms and unregisters the receiver, then stops listening, so no later state message
     * can restart alarms until activate is called again.
     */
    public void deactivate() {
        logger.debug("OutOfContact: stopping the manager..");
        stopAlarms();
        unregisterMessageListener();
    }

    /**
     * Replaces the stored policy only. Alarms already running keep the schedule and receiver built
     * from the previous policy until they are stopped and started again.
     */
    public void updatePolicy(PolicySource policySource) {
        logger.debug("OutOfContact: updating the policy..");
        policy = policySource.getPolicy();
    }

    /**
     * True only when a policy is set and its list is non-null with at least one configuration.
     */
    public boolean hasEventConfigurations() {
        if (policy != null && policy.getEventConfigurations() != null && policy.getEventConfigurations().size() > 0) {
            return true;
        }
        return false;
    }

    private void registerMessageListener() {

        logger.debug("OutOfContact: registering the message bus listener..");
        messageBus.registerListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", connectionStateListener);
    }

    private void onConnectionStateChanged(Optional<MachineState> machineState) {
        // toAlarmState throws IllegalStateException for a state outside its cases, and that
        // exception leaves the listener.
        ConnectionState connectionState = OutOfContactManager.toAlarmState(machineState.get());
        logger.debugFormat("OutOfContact: new connection state: %s; State Machine status: %s", machineState, connectionState);
        // Every state except CONNECTED counts as out of contact. For example,
        // CONNECTING_TO_ENROLLMENT_SERVER maps to CONNECTING and starts alarms if they are not
        // running.
        if (connectionState == ConnectionState.CONNECTED) {
            if (alarmStarted) {
                // stopAlarms clears alarmStarted itself, but only when the policy and its list are
                // non-null.
                stopAlarms();
                logger.debug("[OutOfContactPolicyManager][MessageListener] OutOfContact: Stopped Alarm Manager");
            }
        } else {
            if (!alarmStarted) {
                startAlarms();
                // Set only after startAlarms returns, so an exception thrown while starting leaves
                // the flag false.
                alarmStarted = true;
                logger.debug("[OutOfContactPolicyManager][MessageListener] OutOfContact: Started Alarm Manager");

            }
        }
    }

    private void unregisterMessageListener() {
        logger.debug("OutOfContact: unregistering the message bus listener..");
        messageBus.unregisterListener("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", connectionStateListener);
    }

    private OutOfContactAlarmReceiver createAlarmReceiver() {
        return new OutOfContactAlarmReceiver(scriptFileExecutor, logger);
    }

    /**
     * The receiver is registered before any alarm is scheduled, so no alarm can fire before it
     * exists.
     */
    private void startAlarms() {
        logger.debug("OutOfContact: starting the alarm manager, registering the receiver..");
        alarmReceiver = createAlarmReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Three configurations give the actions ALARM0 to ALARM2, all in one filter handled by one
        // receiver. An empty list registers a receiver with no actions, and scheduleAlarms then
        // schedules nothing.
        for (int i = 0; i < policy.getEventConfigurations().size(); i++) {
            logger.debugFormat("OutOfContact: adding the handling of the alarm for the event configuration %s", i);
            intentFilter.addAction(ALARM_ACTION + i);
        }
        context.registerReceiver(alarmReceiver, intentFilter, RECEIVE_ALARMS_PERMISSION, null);
        scheduleAlarms();
    }

    private void stopAlarms() {
        logger.debug("OutOfContact: stopping the alarm manager..");
        // With no policy or no list, nothing is cancelled and alarmStarted stays as it was.
        if ((policy != null) && (policy.getEventConfigurations() != null)) {
            for (int i = 0; i < policy.getEventConfigurations().size(); i++) {
                logger.debugFormat("OutOfContact: cancelling the alarm %s", i);
                // AlarmManager.cancel matches intents by action and ignores extras, so a newly
                // built pending intent for index i identifies the alarm scheduled for it.
                alarmManager.cancel(createPendingIntent(i));
            }
            // unregister the alarm receiver only if it's registered.
            if (alarmReceiver != null) {
                logger.debug("OutOfContact: unregistering the broadcastReceiver receiver for the alarm manager..");
                context.unregisterReceiver(alarmReceiver);
                alarmReceiver = null;
            }
            alarmStarted = false;
        }
    }

    private Intent createAlarmIntent(final int eventConfigurationIndex) {
        // Every pending intent uses request code 0, so the action alone tells the alarms apart.
        Intent intent = new Intent(ALARM_ACTION + eventConfigurationIndex);
        intent.putExtra(OutOfContactAlarmReceiver.EXTRA_OUT_OF_CONTACT_SCRIPT_FILENAME,
                FileUtils2.normalizeSlashes(policy.getEventDescription(eventConfigurationIndex)));
        return intent;
    }

    private PendingIntent createPendingIntent(final int eventConfigurationIndex) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so a
        // changed script name for the same index takes effect.
        return PendingIntent.getBroadcast(context, 0, createAlarmIntent(eventConfigurationIndex),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleAlarms() {
        logger.debug("OutOfContact: scheduling the alarm manager..");
        List<EventConfiguration> eventConfigurations =
                policy.getEventConfigurations();
        if ((eventConfigurations != null) && (eventConfigurations.size() >= 1)) {
            int eventConfigurationItemsNumber = eventConfigurations.size();
            for (int i = 0; i < eventConfigurationItemsNumber; i++) {
                EventConfiguration eventConfiguration = eventConfigurations.get(i);
                // Example: a delay of 5 and a repeat of 10 fire first 300000 ms from now and then
                // every 600000 ms.
                long beforeRepeat = ONE_MINUTE_MS * eventConfiguration.getDelay();
                long repeat = ONE_MINUTE_MS * eventConfiguration.getRepeatPeriod();
                logger.debugFormat("OutOfContact: scheduling the alarm manager %s,"
                                + " max disconnected time=%s", i,
                        beforeRepeat);
                PendingIntent pendingIntent = createPendingIntent(i);
                // A repeat period of zero or less gives a single alarm after the delay.
                if (repeat > 0) {
                    logger.debugFormat("OutOfContact: the alarm manager %s is scheduled "
                            + "for the repeated alarms, period=%s..", i, repeat);
                    // ELAPSED_REALTIME_WAKEUP counts time since boot, including deep sleep, and
                    // wakes the device, so the countdown continues while it sleeps.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            beforeRepeat + SystemClock.elapsedRealtime(), repeat, pendingIntent);
                } else {
                    logger.debugFormat("OutOfContact: the alarm manager %s is scheduled "
                            + "for one time alert..", i);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            beforeRepeat + SystemClock.elapsedRealtime(), pendingIntent);
                }
            }
        } else {
            logger.debug("OutOfContact: there is no any event configurations for the Alarm Manager, abort..");
        }
    }

    /**
     * Collapses machine states into the connection states the listener checks; only CONNECTED
     * stops alarms.
     */
    private static ConnectionState toAlarmState(MachineState state) {
        switch (state) {
            case CONNECTING_TO_ENROLLMENT_SERVER:
            case CONNECTING:
                return ConnectionState.CONNECTING;
            case CONNECTED:
                return ConnectionState.CONNECTED;
            case ENROLLING:
            case ENROLLED:
                return ConnectionState.ENROLLING;
            case WAITING:
            case DISCONNECTING:
            case DISCONNECTED:
                return ConnectionState.DISCONNECT;
            default:
                throw new IllegalStateException("Cannot convert state: " + state);
        }
    }
}
