/*
 * Shared base for the firewall script commands. Each subclass constructor passes in the policy
 * manager, message bus, admin context, Android context and logger, and this class stores them and
 * hands them back through getters. Subclasses implement Command.execute themselves. This class
 * adds no behaviour beyond holding these references, which are final and set once at construction.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.Command;

import org.jetbrains.annotations.NotNull;

public abstract class FirewallCommandBase implements Command {
    private final PolicyManager containerManager;
    private final MessageBus dsMessenger;
    private final AdminContext adminContext;
    private final Context context;
    private final Logger logger;

    protected FirewallCommandBase(@NotNull final PolicyManager containerManager,
                                  @NotNull final MessageBus dsMessenger,
                                  @NotNull final AdminContext adminContext,
                                  @NotNull final Context context,
                                  @NotNull final Logger logger) {
        this.containerManager = containerManager;
        this.dsMessenger = dsMessenger;
        this.adminContext = adminContext;
        this.context = context;
        this.logger = logger;
    }

    public PolicyManager getContainerManager() {
        return containerManager;
    }

    public MessageBus getDsMessenger() {
        return dsMessenger;
    }

    public AdminContext getAdminContext() {
        return adminContext;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }
}
