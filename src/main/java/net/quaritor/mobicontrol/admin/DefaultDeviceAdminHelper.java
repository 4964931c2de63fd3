/*
 * Turns device admin lifecycle callbacks into message bus traffic and user-visible effects.
 * Activation broadcasts the onEnabled topic, switches the admin mode director to user mode, and
 * then requests a device info send. Deactivation acts only when the agent is registered: it posts
 * the admin-removed notification and also requests a device info send. A disable request asks
 * features to roll back, and a password change publishes its own topic.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.messagebus.DeliveryStrategies;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

import org.jetbrains.annotations.NotNull;

public final class DefaultDeviceAdminHelper implements DeviceAdminHelper {

    private final MessageBus messageBus;
    private final AdminModeDirector adminModeDirector;
    private final AdminNotificationManager notificationManager;
    private final AgentManager agentManager;

    @Inject
    public DefaultDeviceAdminHelper(@NotNull final MessageBus messageBus, @NotNull AdminModeDirector adminModeDirector,
                                    @NotNull final AdminNotificationManager notificationManager,
                                    @NotNull AgentManager agentManager) {
        this.messageBus = messageBus;
        this.adminModeDirector = adminModeDirector;
        this.notificationManager = notificationManager;
        this.agentManager = agentManager;
    }

    @Override
    public void handleAdminActivation() {
        messageBus.send("net.quaritor.mobicontrol.admin.onEnabled");
        adminModeDirector.enterUserMode();

        // Sent last, after the onEnabled topic and the switch to user mode.
        messageBus.send(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

    @Override
    public void handleAdminDeactivation() {
        // add notification only if agent is registered
        if (agentManager.isRegistered()) {
            // An unregistered agent gets neither the notification nor a device info send when
            // admin is removed.
            notificationManager.addNotification();

            messageBus.send(ServiceCommand.SEND_DEVICEINFO.asMessage());
        }
    }

    @Override
    public void handleAdminDisableRequested() {
        // Unlike the other sends in this class, the rollback message is given the asynchronous
        // delivery strategy.
        messageBus.send(Message2.create("net.quaritor.mobicontrol.feature", "rollback"), DeliveryStrategies.asynchronous());
    }

    @Override
    public void handleAdminPasswordChanged() {
        messageBus.send("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET");
    }
}
