/*
 * Connects feature lifecycle messages to the out-of-contact manager. apply reloads the policy from
 * the source, starts listening for connection changes and records an "on" entry in the event
 * journal. rollback reloads and deactivates, recording an "off" entry only when the reloaded
 * policy has configurations. wipe runs on agent wipe; it deactivates the manager and clears the
 * stored settings.
 */
package net.quaritor.mobicontrol.outofcontact;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

@SubscriberMarker
public class OutOfContactPolicyProcessor implements Policy {
    private final OutOfContactManager outOfContactManager;
    private final PolicySource policySource;
    private final Logger logger;
    private final EventJournal eventLog;
    private Context context;

    @Inject
    public OutOfContactPolicyProcessor(OutOfContactManager outOfContactManager,
                                       Logger logger,
                                       PolicySource policySource,
                                       EventJournal eventLog, Context context) {
        this.logger = logger;
        this.outOfContactManager = outOfContactManager;
        this.policySource = policySource;
        this.eventLog = eventLog;
        this.context = context;
    }

    @Subscribe(targets =
    {
            @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "apply")
    })
    @Override
    public void apply() throws PolicyException {
        logger.debug("[OutOfContactPolicyProcessor][apply]OutOfContact: applying the policy..");
        // The policy is loaded before activating, so the first connection-state message already
        // sees the new configurations.
        outOfContactManager.updatePolicy(policySource);
        outOfContactManager.activate();
        eventLog.logInfo(context.getResources().getString(StringResourceIds.str_eventlog_action_out_of_contact_on));
    }

    @Subscribe(targets =
    {
            @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe")
    })
    @Override
    public void wipe() throws PolicyException {
        logger.debug("[OutOfContactPolicyProcessor][wipe] OutOfContact: wiping the policy..");
        // Deactivating first cancels alarms while the manager still holds its current policy;
        // clearing storage afterwards does not change that held policy.
        outOfContactManager.deactivate();
        policySource.clear();
    }

    @Subscribe(targets =
    {
            @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "rollback")
    })
    @Override
    public void rollback() throws PolicyException {
        logger.debug("[OutOfContactPolicyProcessor][rollback] OutOfContact: rolling back the policy..");
        // Reloading first means stopAlarms cancels, and hasEventConfigurations checks, against the
        // configuration currently in storage.
        outOfContactManager.updatePolicy(policySource);
        outOfContactManager.deactivate();
        if (outOfContactManager.hasEventConfigurations()) {
            eventLog.logInfo(context.getResources().getString(StringResourceIds.str_eventlog_action_out_of_contact_off));
        }
    }
}
