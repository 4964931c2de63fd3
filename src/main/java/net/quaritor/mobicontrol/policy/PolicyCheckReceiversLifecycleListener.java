/*
 * Starts the policy check loop once startup has finished. On the post-startup lifecycle message,
 * it creates one PolicyCheckBroadcastReceiver for each injected checker. Each receiver is
 * subscribed to lockdown messages on the bus, registered with the context for the checker's
 * action, and given its first alarm. From then on each receiver reschedules itself on every
 * broadcast.
 */
package net.quaritor.mobicontrol.policy;

import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

/**
 * Only messages on the post_startup topic are delivered to receive.
 */
@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
public class PolicyCheckReceiversLifecycleListener implements MessageListener {

    /**
     * Permission to schedule the policy check.
     */
    public static final String ALARM_PERMISSION = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";

    private final AlarmManager alarmManager;
    private final Context context;
    private final Logger logger;
    private final EventJournal eventJournal;
    private final MessageBus messageBus;
    private final DeviceAdministrationManager deviceAdministrationManager;
    /**
     * Injected under the PolicyCheckers qualifier; one receiver is created per element.
     */
    private final Set<PolicyChecker> policyCheckers;

    @Inject
    public PolicyCheckReceiversLifecycleListener(@NotNull final AlarmManager alarmManager,
                                                 @NotNull final Context context,
                                                 @NotNull final Logger logger,
                                                 @NotNull final EventJournal eventJournal,
                                                 @NotNull final MessageBus messageBus,
                                                 @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                                                 @PolicyCheckers @NotNull final Set<PolicyChecker> policyCheckers) {
        this.alarmManager = alarmManager;
        this.context = context;
        this.logger = logger;
        this.eventJournal = eventJournal;
        this.messageBus = messageBus;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.policyCheckers = policyCheckers;
    }


    @Override
    public void receive(final Message2 message) {
        logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Message received, destination: " + message.getDestination());

        // Every message that reaches this method builds and registers a new receiver for each
        // checker.
        for (PolicyChecker checker : policyCheckers) {
            final PolicyCheckBroadcastReceiver receiver = createReceiver(checker);
            logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Created receiver");
            final IntentFilter intentFilter = createIntentFilter(checker);
            // The permission argument limits delivery to broadcasters that hold ALARM_PERMISSION,
            // and a null handler runs onReceive on the main thread.
            context.registerReceiver(receiver, intentFilter,
                    ALARM_PERMISSION, null);

            // schedule the first check right after registering
            receiver.scheduleNextCheck(context);

            logger.debugFormat("[PolicyCheckReceiversLifecycleListener][receive] Registered and scheduled receiver for action: %s", checker.getAction());
        }

        logger.debug("[PolicyCheckReceiversLifecycleListener][receive] Registered nagger.");
    }

    @Legacy
    static IntentFilter createIntentFilter(PolicyChecker policyChecker) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(policyChecker.getAction());
        intentFilter.addCategory("net.quaritor.mobicontrol");
        return intentFilter;
    }

    @Legacy
    private PolicyCheckBroadcastReceiver createReceiver(PolicyChecker policyChecker) {
        final PolicyCheckBroadcastReceiver receiver = new PolicyCheckBroadcastReceiver(alarmManager, policyChecker, deviceAdministrationManager,
                logger, eventJournal);
        // Subscribing to the lockdown destination here lets the receiver track lockdown state
        // before its first alarm fires.
        messageBus.registerListener("net.quaritor.mobicontrol.lockdown", receiver);
        return receiver;
    }
}
