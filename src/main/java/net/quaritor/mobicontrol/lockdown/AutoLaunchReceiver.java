/*
 * Re-sends auto-launch menu items of the active profile once lockdown has been activated. An
 * ACTIVATE message on the autolaunch topic sets a latch, and the next resume message clears it.
 * That resume then sends one apply_configuration message per auto-launch item, carrying the item's
 * URI in a bundle. Later resumes do nothing until another ACTIVATE arrives.
 */
package net.quaritor.mobicontrol.lockdown;

import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.template.MenuItem;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

@Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.lockdown.autolaunch"), @MessageTarget(topic = "net.quaritor.mobicontrol.service.startup")})
public class AutoLaunchReceiver implements MessageListener {
    private final Logger logger;
    private final MessageBus messageBus;
    private final LockdownStorage lockdownStorage;
    // Held only in memory, so a new instance starts false and ignores resume until it sees
    // ACTIVATE.
    private boolean lockdownActive;

    @Inject
    public AutoLaunchReceiver(final LockdownStorage lockdownStorage, final Logger logger, final MessageBus messageBus) {
        this.lockdownStorage = lockdownStorage;
        this.logger = logger;
        this.messageBus = messageBus;
    }

    public void applyMenuItems() {
        // getActiveProfile() is dereferenced directly, so a null active profile throws
        // NullPointerException here.
        for (final MenuItem menuItem : lockdownStorage.getActiveProfile().getMenuItems()) {
            applyMenuItem(menuItem);
        }
    }

    private void applyMenuItem(MenuItem menuItem) {
        logger.debug("Processing menuItem: " + menuItem );
        // Items without auto-launch are skipped. Each auto-launch item sends its own message, so
        // two such items send two messages.
        if (menuItem.isAutoLaunch()) {
            final Bundle bundle = new Bundle();
            bundle.putString("uri", menuItem.getUriString());
            Message2 message = Message2.create("net.quaritor.mobicontrol.lockdown.autolaunch", "apply_configuration", bundle);
            messageBus.sendMessage(message);
        }
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Messages on the service-startup topic match none of these branches and are ignored.
        if ("net.quaritor.mobicontrol.lockdown.autolaunch".equals(message.getTopic())) {
            if ("net.quaritor.mobicontrol.lockdown.autolaunch.ACTIVATE".equals(message.getType())) {
                lockdownActive = true;
            } else if ("resume".equals(message.getType()) && lockdownActive) {
                lockdownActive = false;
                applyMenuItems();
            }
        }
    }
}
