/*
 * Connects the three AdminPolicy operations to message-bus topics through @Subscribe annotations.
 * Each override only calls super, so the pipeline wrapping is unchanged.
 */
package net.quaritor.mobicontrol.processing;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;

/**
 * Base policy class subscribed to feature messages.
 */
@SubscriberMarker
public abstract class FeaturePolicy extends AdminPolicy {

    protected FeaturePolicy(AdminContext context, Pipeline pipeline) {
        super(context, pipeline);
    }

    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        // The override is here to carry the agentWipe subscription, and the work still goes
        // through AdminPolicy's task.
        super.wipe();
    }

    @Subscribe(targets = {
            @MessageTarget(topic = "net.quaritor.mobicontrol.service.startup"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "apply")
    })
    @Override
    public void apply() throws PolicyException {
        // With two targets, the same apply runs both at service startup and for feature messages
        // that match the apply filter.
        super.apply();
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "rollback"))
    @Override
    public void rollback() throws PolicyException {
        super.rollback();
    }
}
