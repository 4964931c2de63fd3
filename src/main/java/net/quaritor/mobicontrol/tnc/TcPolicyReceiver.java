/*
 * Subscribes to the pending TC topic, the topic carried by the T&C pending action's message. For
 * any message delivered there it calls TcProcessor.applyTcChange(true); the message's contents and
 * extras are never read.
 */
package net.quaritor.mobicontrol.tnc;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

/**
 * Applies the T&C change when the pending T&C message is received.
 */
@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.pending.TC"))
public class TcPolicyReceiver implements MessageListener {

    private final TcProcessor enforcer;

    @Inject
    public TcPolicyReceiver(TcProcessor enforcer) {
        this.enforcer = enforcer;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        enforcer.applyTcChange(true);
    }
}
