/*
 * Message-bus listener on the lockdown package topic. When a message's destination is that package
 * and its action is "start", it wipes the data of the com.android.launcher package through
 * ApplicationService. Any other message on the topic is ignored.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

/**
 * Clear launcher's data.
 *
 */
@Subscribe(targets = @MessageTarget(topic = LockdownConstants.PACKAGE_NAME))
public class LauncherDataReceiver implements MessageListener {

    private final ApplicationService applicationService;

    @Inject
    public LauncherDataReceiver(@NotNull final ApplicationService applicationService) {
        this.applicationService = applicationService;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        try {
            if (matchesStartCommand(message)) {
                // The package name is fixed here, so this call acts on that launcher package no
                // matter which launcher the device uses.
                applicationService.wipeApplicationData("com.android.launcher");
            }
        } catch (ApplicationServiceException e) {
            // The service failure is wrapped so the bus sees the delivery as failed instead of a
            // silent success.
            throw new MessageDeliveryException(e);
        }
    }

    /**
     * Both checks must pass. A message for this destination with any action other than "start"
     * does nothing.
     */
    private static boolean matchesStartCommand(final Message2 message) {
        return message.isSameDestination(LockdownConstants.PACKAGE_NAME)
                && message.isSameAction("start");
    }
}
