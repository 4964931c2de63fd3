/*
 * Deprecated script command that removes the device password lock by resetting the password
 * through PasswordPolicyProcessor, unless storage encryption is in effect or pending. The
 * encryption check combines the encryption processor's state, the stored encryption requests and
 * the platform's storage encryption status, which is read through reflection. A refused unlock
 * publishes a warning device-error message on the bus. A completed one is written to the log and
 * the event journal.
 */
package net.quaritor.mobicontrol.auth.command;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.encryption.StorageEncryptionProcessor;
import net.quaritor.mobicontrol.encryption.StorageState;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 *  Unlock device command.
 */
@Deprecated
public class UnlockCommand implements Command {

    public static final String NAME = "unlock";

    private final Context context;

    private final EventJournal journal;

    private final Logger logger;

    private final PasswordPolicyProcessor passwordPolicyProcessor;

    private final StorageEncryptionProcessor encryptionProcessor;

    private final StorageState encryptionSettingsStorage;

    private final MessageBus messageBus;

    @Inject
    UnlockCommand(@NotNull final Context context,
                  @NotNull final EventJournal journal,
                  final Logger logger,
                  @NotNull final PasswordPolicyProcessor passwordPolicyProcessor,
                  @NotNull final StorageEncryptionProcessor encryptionProcessor,
                  @NotNull final StorageState encryptionSettingsStorage,
                  final @NotNull MessageBus messageBus
    ) {
        // Construction fails fast on a null context, journal, processor, encryption settings
        // storage or bus.
        Preconditions2.checkNotNull(context);
        Preconditions2.checkNotNull(journal);
        Preconditions2.checkNotNull(passwordPolicyProcessor);
        Preconditions2.checkNotNull(encryptionSettingsStorage, "encryptionSettingsStorage parameter can't be null.");
        Preconditions2.checkNotNull(messageBus, "messageBus parameter can't be null.");
        this.context = context;
        this.journal = journal;
        this.logger = logger;
        this.passwordPolicyProcessor = passwordPolicyProcessor;
        this.encryptionProcessor = encryptionProcessor;
        this.encryptionSettingsStorage = encryptionSettingsStorage;
        this.messageBus = messageBus;
    }

    @Override
    public CommandResult execute(final String[] args) {
        CommandResult result;
        // A true result means encryption blocks the unlock, so the password is left as it is.
        if (checkPasswordRequirement()) {
            logger.warning("*** Password unlock is not allowed while device is encrypted ***");
            messageBus.publish(DsMessage.createLeveledBusMessage(
                    context.getString(StringResourceIds.str_eventlog_action_unlock_not_allowed), EventType.DEVICE_ERROR, MessageLevel.WARN));
            result = CommandResult.failure();
        } else {
            try {
                // The reset runs on the processor's pipeline. Success below means the request was
                // issued without a PasswordPolicyException; the outcome itself goes out on the
                // message bus.
                passwordPolicyProcessor.resetPassword("");
                final String message = context.getResources().getString(StringResourceIds.str_eventlog_action_unlock);
                logger.info(message);
                journal.logInfo(message);
            } catch (PasswordPolicyException e) {
                String msg = String.format("[%s][execute] - failed resetting password, err=%s", getClass(), e);
                logger.error(msg, e);
                // Returning here skips both the log entry and the journal entry, which are written
                // only after a reset request that did not throw.
                return CommandResult.failure();
            }
            result = CommandResult.success();
        }
        return result;
    }

    /**
     * Returns true when any source shows internal or external storage encrypted, being encrypted
     * or requested, and false otherwise.
     */
    private boolean checkPasswordRequirement() {
        boolean result;
        // Both the processor's current state and the stored requested flags are checked, so an
        // encryption that has started but not finished still blocks the unlock.
        if (encryptionProcessor.isInternalEncrypted() ||
            encryptionProcessor.isExternalEncrypted() ||
            encryptionSettingsStorage.isInternalEncryptionRequested() ||
            encryptionSettingsStorage.isExternalEncryptionRequested()) {
            result = true;
        } else {
            // Starts as false, so a missing policy service or any failure to read the platform
            // status below lets the unlock go ahead.
            result = false;

            final DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyManager != null) {
                try {
                    // The method is looked up by name at run time, so on a platform without it the
                    // lookup throws NoSuchMethodException and result stays false.
                    final Method getStorageEncryptionStatus = devicePolicyManager.getClass().getMethod("getStorageEncryptionStatus");
                    final int encryptionStatus = (Integer)getStorageEncryptionStatus.invoke(devicePolicyManager);
                    // Only ACTIVATING and ACTIVE block the unlock; inactive, unsupported or any
                    // other status leaves result false.
                    result = encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING
                            || encryptionStatus == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
                } catch (NoSuchMethodException e) {
                    // Each reflection failure is only logged at debug level and falls through with
                    // result still false.
                    logger.debugFormat("[UnlockCommand] Failed reading storage encryption status, err=%s", e);
                } catch (InvocationTargetException e) {
                    logger.debugFormat("[UnlockCommand] Failed reading storage encryption status, err=%s", e);
                } catch (IllegalAccessException e) {
                    logger.debugFormat("[UnlockCommand] Failed reading storage encryption status, err=%s", e);
                }
            }
        }
        return result;
    }

}
