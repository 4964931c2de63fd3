/*
 * Listens on the message bus for the post-shutdown lifecycle topic and shuts down the injected
 * ExecutorService when it arrives. Under ExecutorService.shutdown, tasks already submitted still
 * run but new submissions are rejected.
 */
package net.quaritor.mobicontrol.executor;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.util.Assert;

@Subscribe(
        targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_shutdown")
})
public class ExecutorShutdownReceiver implements MessageListener {

    private final ExecutorService executorService;

    @Inject
    public ExecutorShutdownReceiver(final ExecutorService executorService) {
        // Failing at construction makes a missing binding surface at injection time rather than
        // when the shutdown message arrives.
        Assert.notNull(executorService, "executorService parameter can't be null.");
        this.executorService = executorService;
    }

    @Override
    public void receive(final Message2 msg) {
        // The destination is checked again inside receive, so a message for any other topic
        // delivered to this listener leaves the executor running.
        if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(msg.getDestination())) {
            executorService.shutdown();
        }
    }
}
