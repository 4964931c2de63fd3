/*
 * Shows a message box built from script arguments: the message text, an optional timeout and an
 * optional type code. The text is normalized, and each literal backslash-r backslash-n sequence
 * becomes a newline. The type code is mapped through MessageBoxType to pick the icon and the id
 * passed on. When the screen is on and not keyguard-restricted, a modal dialog is started. The
 * message is also always handed to the message manager, flagged modal only if the dialog was
 * started.
 */
package net.quaritor.mobicontrol.at.commands;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messages.MessageManager;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.PackedIntUtils;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Command to show message box to a user.
 */
public class MessageBoxCommand implements Command {

    public final static String MESSAGE_BOX_NAME = "showmessagebox";
    private final Context context;
    private final ModalDialogFactory modalActivityManager;
    private final Logger logger;
    private final MessageManager messageManager;

    @Inject
    MessageBoxCommand(final Context context,
                      final ModalDialogFactory modalActivityManager,
                      final Logger logger,
                      final MessageManager messageManager) {
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
        Preconditions2.checkNotNull(modalActivityManager, "modalActivityManager parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
        Preconditions2.checkNotNull(logger, "messageCenterService parameter can't be null.");

        this.messageManager = messageManager;
        this.context = context;
        this.modalActivityManager = modalActivityManager;
        this.logger = logger;

    }

    @Override
    public CommandResult execute(@NotNull final String[] args) {
        CommandResult result;

        // Only the message is required; ["Hi"] gives timeout 0 and the default MB_OK type.
        if (args.length < 1) {
            logger.errorFormat("[MessageBoxCommand][execute] not enough parameters for %s: %s", MESSAGE_BOX_NAME, args);
            result = CommandResult.failure();
        } else {
            final String message = unescapeMessage(args[0]);
            final int timeout = parseTimeout(args);
            final MessageBoxType messageType = parseMessageType(args);
            // The icon comes from the type entry, not from a separate argument.
            final MessageBoxIcon iconType = messageType.getIconType();

            logger.debugFormat("[MessageBoxCommand][execute] Message type: %s, timeout: %s", messageType, timeout);

            // setType receives the enum's id, not the code the script sent: code "2" selects
            // MB_YES_NO, whose id is 0x00000004.
            result = showMessageBox(new MessageBoxParams()
                    .setMessage(message)
                    .setTimeout(timeout)
                    .setIcon(iconType)
                    .setType(messageType.getId()));
        }

        return result;
    }

    private String unescapeMessage(final String message) {
        return StringUtils.normalize(message).replace("\\r\\n", "\n");
    }

    private CommandResult showMessageBox(final MessageBoxParams messageBoxParams) {
        logger.debugFormat("[MessageBoxCommand][notifyMessage] Sending message box: %s", messageBoxParams);

        // Starts as true and is cleared only when the dialog cannot be started now.
        boolean modal = true;
        if (isScreenUnlocked()) {
            modalActivityManager.create(context, messageBoxParams.toIntent(context));
        } else {
            modal = false;
        }
        // Recorded whether or not a dialog was started; the modal flag tells the manager which
        // case applied.
        messageManager.addMessage(messageBoxParams.getMessage(), modal, messageBoxParams.getTimeout(), messageBoxParams.getType());
        return CommandResult.SUCCESS;
    }

    private boolean isScreenUnlocked() {
        boolean screenUnlocked;
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Both conditions must hold, so a lit screen that still shows the lock screen counts as
        // locked.
        screenUnlocked = powerManager.isScreenOn() && !keyguardManager.inKeyguardRestrictedInputMode();
        return screenUnlocked;
    }

    private int parseTimeout(final String[] args) {
        // ["Hi","30"] passes "30" to PackedIntUtils.parseIntOrZero. An absent second argument or
        // "NO_TIMER" in any letter case gives 0 directly.
        return args.length > 1 && !"NO_TIMER".equalsIgnoreCase(args[1])
                ? PackedIntUtils.parseIntOrZero(args[1])
                : 0;
    }

    private MessageBoxType parseMessageType(final String[] args) {
        // The third argument is matched against each type's script code; a missing, non-numeric or
        // unknown code gives MB_OK.
        return args.length > 2 ? MessageBoxType.getMessageType(args[2]) : MessageBoxType.getDefaultMessageType();
    }
}
