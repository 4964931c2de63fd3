/*
 * Keeps the pending-action notifications for storage encryption in step with the actions stored in
 * StorageState. updatePolicyNotification always deletes existing ENCRYPTION pending actions. Then,
 * when either stored action is not NONE, it re-adds one action for each storage whose action is
 * ENCRYPT and whose EncryptionManager reports it supported and not yet encrypted. Each action
 * carries a Message2 whose bundle records the encrypt flag and storage kind, and external actions
 * get a priority one higher than internal ones. The pending action manager is refreshed last so
 * the shown notifications match the new set.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

import net.quaritor.mobicontrol.device.DeviceController;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionBase;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class EncryptionNotificationManager extends PendingActionBase {

    public static final String KEY_IS_ENCRYPT = "isEncrypt";
    public static final String KEY_IS_INTERNAL_STORAGE = "isInternalStorage";

    private final DeviceController deviceManager;
    private final EncryptionManager encryptionManager;
    private final StorageState encryptionState;

    @Inject
    public EncryptionNotificationManager(@NotNull final Context context,
                                         @NotNull final StorageState encryptionState,
                                         @NotNull final Logger logger,
                                         @NotNull final PendingActionManager pendingActionMgr,
                                         @NotNull final DeviceController deviceManager,
                                         @NotNull final EncryptionManager encryptionManager) {
        super(context, logger, pendingActionMgr);
        this.deviceManager = deviceManager;
        this.encryptionManager = encryptionManager;
        this.encryptionState = encryptionState;
    }

    /**
     * Synchronized so that two calls on this instance run the delete and re-add steps one after
     * the other rather than interleaved.
     */
    public synchronized void updatePolicyNotification() {
        final boolean isPolicyAccepted = isPolicyAccepted();
        getLogger().infoFormat("[EncryptionPolicyNotificationManager][updatePolicyNotification] {internal=%s, external=%s} was %s",
                encryptionState.getInternalAction(), encryptionState.getExternalAction(), isPolicyAccepted ? "accepted" : "not accepted");
        // Existing encryption actions are cleared first so a repeated call does not stack a second
        // copy of each; when the policy counts as accepted nothing is re-added and the
        // notifications just go away.
        removeEncryptionNotifications();

        // Accepted means both stored actions are NONE; e.g. internal ENCRYPT with external NONE is
        // not accepted, and only the internal check can then add an action.
        if (!isPolicyAccepted) {
            addInternalEncryptionNotification();
            addExternalEncryptionNotification();
        }

        getPendingActionManager().refreshNotifications();
    }

    private void addExternalEncryptionNotification() {
        // The external branch depends on the device controller's isSupported; when it returns
        // false no action is added and only a log line is written.
        if (deviceManager.isSupported()) {
            // Only an ENCRYPT action produces a notification; a DECRYPT action adds nothing here,
            // which is why the flag passed on is always true.
            if (encryptionState.getExternalAction() == EncryptionMode.ENCRYPT && isExternalEncryptionNeeded()) {
                final boolean isEncrypt = true;
                getPendingActionManager().addAction(createEncryptionPendingAction(getContext(), isEncrypt, false, getLogger()));
            }
        } else {
            getLogger().info("[EncryptionPolicyNotificationManager][updatePolicyNotification] No external storage present");
        }
    }

    private void addInternalEncryptionNotification() {
        if (encryptionState.getInternalAction() == EncryptionMode.ENCRYPT && isInternalEncryptionNeeded()) {
            final boolean isEncrypt = true;
            getPendingActionManager().addAction(createEncryptionPendingAction(getContext(), isEncrypt, true, getLogger()));
        }
    }

    /**
     * Removes system notification for encryption.
     */
    public void removeEncryptionNotifications() {
        getPendingActionManager().deleteActionsByType(PendingAction2.ENCRYPTION);
        getLogger().debug("Removed encryption notifications");
    }

    /**
     * An external action is needed only when the backend supports external encryption and reports
     * it not yet encrypted; with EnterpriseMdm30EncryptionManager as the backend this is always
     * false because it reports external unsupported.
     */
    private boolean isExternalEncryptionNeeded() {
        final boolean isExternalEncrypted = encryptionManager.isExternalEncrypted();
        return encryptionManager.isExternalSupported() && !isExternalEncrypted;
    }

    private boolean isInternalEncryptionNeeded() {
        final boolean isInternalEncrypted = encryptionManager.isInternalEncrypted();

        return encryptionManager.isInternalSupported() && !isInternalEncrypted;
    }


    /**
     * The policy counts as accepted once neither storage has a pending action;
     * StorageEncryptionProcessor resets actions to NONE in processInternalStorage and
     * processExternalStorage, which is what makes a later update report acceptance.
     */
    private boolean isPolicyAccepted() {

        final boolean isAccepted;

        getLogger().debugFormat("Checking if storage encryption policy {internal=%s, external=%s} was accepted...",
                encryptionState.getInternalAction(), encryptionState.getExternalAction());

        final boolean isInternalActionPending = (encryptionState.getInternalAction() != EncryptionMode.NONE);

        final boolean isExternalActionPending = (encryptionState.getExternalAction() != EncryptionMode.NONE);

        getLogger().debug("Internal storage encryption is " + (isInternalActionPending ? "" : "not ") + "pending.");
        getLogger().debug("External storage encryption is " + (isExternalActionPending ? "" : "not ") + "pending.");
        isAccepted = !isInternalActionPending && !isExternalActionPending;

        return isAccepted;
    }

    /**
     * The description picks the internal or external template and fills it with the localized
     * encrypted or decrypted word, the title is one fixed string, and the Message2 from
     * buildEncryptionMessage is attached so the action carries both flags.
     */
    private static PendingAction createEncryptionPendingAction(final Context context, final boolean isEncrypt, final boolean isInternalStorage, final Logger logger) {
        final Message2 message = buildEncryptionMessage(isEncrypt, isInternalStorage);

        final String str_e;

        if (isEncrypt) {
            str_e = context.getString(StringResourceIds.str_encrypted);
        } else {
            str_e = context.getString(StringResourceIds.str_decrypted);
        }
        String description = null;
        if (isInternalStorage) {
            description = context.getString(StringResourceIds.str_pending_encryption_policy_internal_descr, str_e);
        } else {
            description = context.getString(StringResourceIds.str_pending_encryption_policy_external_descr, str_e);
        }

        final String title = context.getString(StringResourceIds.str_pending_encryption_policy);
        final PendingAction action = new PendingAction(PendingAction2.ENCRYPTION, title, description, message);

        // Priority is adjusted after construction, starting from whatever priority the new action
        // already has; e.g. a base of 5 stays 5 for internal and becomes 6 for external.
        applyPriority(isInternalStorage, action);
        logger.debugFormat("Created pending encryption, action=%s", action);

        return action;
    }

    /**
     * Raises the priority value of external storage actions by one.
     *
     * @param isInternalStorage is this an internal encryption
     * @param action            current pending action.
     */
    private static void applyPriority(final boolean isInternalStorage, final PendingAction action) {
        int priority = action.getPriority();

        if (!isInternalStorage) {
            priority++;
        }

        action.modifyPriority(priority);
    }

    /**
     * The bundle uses the public KEY_IS_ENCRYPT and KEY_IS_INTERNAL_STORAGE constants, so a
     * receiver of the pending ENCRYPTION topic can read the flags by those names; the message
     * action is "apply".
     */
    private static Message2 buildEncryptionMessage(final boolean isEncrypt, final boolean isInternalStorage) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_ENCRYPT, isEncrypt);
        bundle.putBoolean(KEY_IS_INTERNAL_STORAGE, isInternalStorage);
        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION", "apply", bundle);
    }

}
