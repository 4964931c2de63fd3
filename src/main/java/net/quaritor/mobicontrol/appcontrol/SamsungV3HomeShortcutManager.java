/*
 * Adds and removes home screen shortcuts through the Samsung ApplicationPolicy and reports
 * failures on the message bus. Each method passes the uri and name straight to the policy and logs
 * the outcome. On a false result it sends an info message, built from a localized error string
 * containing the uri and typed as a custom message event. The policy's boolean is then returned
 * unchanged.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

public class SamsungV3HomeShortcutManager implements HomeShortcutManager {
    private final ApplicationPolicy applicationPolicy;
    private final MessageBus messageBus;
    private final Context context;
    private final Logger logger;

    @Inject
    public SamsungV3HomeShortcutManager(@NotNull final Context context,
                                        @NotNull final ApplicationPolicy applicationPolicy,
                                        @NotNull final MessageBus messageBus,
                                        @NotNull final Logger logger) {
        this.applicationPolicy = applicationPolicy;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean addHomeShortcut(@NotNull String uri, @NotNull String name) {
        // A false result covers any refusal by the policy, and this class does not tell the
        // reasons apart.
        final boolean result = applicationPolicy.addHomeShortcut(uri, name);
        logger.debugFormat("[HomeShortcutCommand] Add '%s' shortcut on to '%s', result=%s",
                uri, name, result);

        if (!result) {
            // Only failures are published, and the message names the uri but not the shortcut
            // name.
            messageBus.sendMessage(DsMessage.createInfoBusMessage(
                    context.getString(StringResourceIds.str_error_adding_shortcut, uri),
                    EventType.CUSTOM_MESSAGE));
        }

        return result;
    }

    @Override
    public boolean removeHomeShortcut(@NotNull String uri, @NotNull String name) {
        // Deletion mirrors addHomeShortcut but uses its own error string.
        final boolean result = applicationPolicy.deleteHomeShortcut(uri, name);
        logger.debugFormat("[HomeShortcutCommand] Delete '%s' shortcut from '%s', result=%s",
                uri, name, result);

        if (!result) {
            messageBus.sendMessage(DsMessage.createInfoBusMessage(
                    context.getString(StringResourceIds.str_error_removing_shortcut, uri),
                    EventType.CUSTOM_MESSAGE));
        }

        return result;
    }
}
