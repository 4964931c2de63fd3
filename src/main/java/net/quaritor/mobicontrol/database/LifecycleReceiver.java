/*
 * Message listener subscribed to the pre-startup and post-shutdown lifecycle topics. Pre-startup
 * is delegated to the subclass hook, while post-shutdown closes the provider directly in this
 * class.
 */
package net.quaritor.mobicontrol.database;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

/**
 * Receives and processes messages related to lifecycle events.
 * Concrete implementations have to provide {@link #onPreStartup()} implementation.
 *
 * @see MessageListener
 */
@Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.pre_startup"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_shutdown") })
public abstract class LifecycleReceiver implements MessageListener {

    private final DatabaseProvider database;

    protected LifecycleReceiver(@NotNull DatabaseProvider database) {
        this.database = database;
    }

    @Override
    public void receive(Message2 message) {
        // Topics are matched as exact strings equal to the subscribed ones. Any other topic does
        // nothing, and shutdown has no hook, so every subclass closes the provider here.
        if ("net.quaritor.mobicontrol.lifecycle.pre_startup".equals(message.getTopic())) {
            onPreStartup();
        } else if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getTopic())) {
            this.database.close();
        }
    }

    /**
     * Executed during pre-startup message processing.
     */
    protected abstract void onPreStartup();
}
