/*
 * Keeps a password-policy pending action in line with whether the device's active password meets
 * policy. The class listens on the message bus for the admin-enabled and password-set topics. Each
 * message runs checkPolicyCompliance, and a password-set message first clears password-expired
 * actions. The compliance check only proceeds while device administration is active. It adds a
 * PASSWORD_POLICY action when the password falls short of a policy with a non-zero minimum length,
 * and otherwise removes those actions.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionBase;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

/**
 * These topics are the only ones delivered to receive. The topic names must match the strings
 * checked in receive.
 */
@Subscribe(
        targets = {
                @MessageTarget(topic = "net.quaritor.mobicontrol.admin.onEnabled"),
                @MessageTarget(topic = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")
        }
)

public class PasswordPolicyNotificationManager extends PendingActionBase implements MessageListener {

    private final DeviceAdministrationManager deviceAdministrationManager;
    private final PasswordPolicyProcessor passwordPolicyProcessor;

    @Inject
    public PasswordPolicyNotificationManager(final Context context,
                                             final PasswordPolicyProcessor passwordPolicyProcessor,
                                             final Logger logger,
                                             final PendingActionManager pendingActionManager,
                                             final DeviceAdministrationManager deviceAdministrationManager) {
        super(context, logger, pendingActionManager);

        Preconditions2.checkNotNull(deviceAdministrationManager, "deviceAdministrationManager should not be null");
        Preconditions2.checkNotNull(passwordPolicyProcessor, "passwordPolicyManager parameter can't be null.");

        this.deviceAdministrationManager = deviceAdministrationManager;
        this.passwordPolicyProcessor = passwordPolicyProcessor;
    }

    /**
     * Checks whether the current password matches the enforced password restriction, and adds a pending action
     * asking the user to update the password if necessary.
     *
     * @return {@code true} if the active password is sufficient.
     */
    public boolean checkPolicyCompliance() {
        // Stays false when the admin is inactive, so callers see an inactive admin the same as an
        // insufficient password.
        boolean isPasswordSufficient = false;

        // Without an active admin the processor is never queried and no pending actions are added
        // or removed.
        if (!deviceAdministrationManager.isAdminActive()) {
            getLogger().warn("***** Admin not active - bailed out policy compliance check! *****");
        } else {
            getLogger().debug("[PasswordPolicyNotificationManager][checkPolicyCompliance] - begin");
            getLogger().debugFormat("[PasswordPolicyNotificationManager][checkPolicyCompliance] - password sufficient?: %s", passwordPolicyProcessor.isActivePasswordSufficient());

            // The processor is queried three times in this branch: for the log line above, for
            // this result and for the closing log line. Only this value decides what happens next.
            isPasswordSufficient = passwordPolicyProcessor.isActivePasswordSufficient();

            // An insufficient password under a policy with minimum length 0 goes to the else
            // branch. Any existing PASSWORD_POLICY actions are deleted rather than a new one
            // added. For example, insufficient with length 6 adds an action, while insufficient
            // with length 0 clears them.
            if (!isPasswordSufficient && 0 != passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength()) {
                final PendingAction pendingAction = createPendingAction(getContext());
                getPendingActionManager().addAction(pendingAction);
            } else {
                getPendingActionManager().deleteActionsByType(PendingAction2.PASSWORD_POLICY);

                // Only UNSPECIFIED quality together with minimum length 0 clears
                // credential-storage unlock actions. Any other quality or length leaves them in
                // place.
                if (passwordPolicyProcessor.getActivePolicy().getPasswordQuality().equals(DefaultPasswordQuality.UNSPECIFIED)
                        &&  0 == passwordPolicyProcessor.getActivePolicy().getPasswordMinimumLength()) {

                    // No password is required, so there is no credential storage to unlock.
                     getPendingActionManager().deleteActionsByType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK);
                }
            }

            getLogger().debugFormat("[PasswordPolicyNotificationManager][checkPolicyCompliance] - end - active password sufficient?: %s",
                    passwordPolicyProcessor.isActivePasswordSufficient());
        }

        return isPasswordSufficient;
    }

    @Override
    public void receive(final Message2 msg) throws MessageDeliveryException {
        getLogger().debugFormat("[PasswordPolicyNotificationManager][receive] - begin - message: %s", msg);

        // Only the password-set topic clears expired-password actions. The admin-enabled topic
        // goes straight to the compliance check.
        final boolean isPasswordReset = msg.isTopic("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET");
        if (isPasswordReset) {
            getLogger().debug("[PasswordPolicyNotificationManager][receive] - deleting expired password notifications");
            getPendingActionManager().deleteActionsByType(PendingAction2.PASSWORD_EXPIRED);
        }

        // Runs for both subscribed topics, and its boolean result is ignored here.
        checkPolicyCompliance();

        getLogger().debug("[PasswordPolicyNotificationManager][receive] - end");
    }


    /**
     * Creates a pending action which advises that the device's password does not match the requirements.
     *
     * @param context to use for notification
     * @return pending action to display
     */
    private static PendingAction createPendingAction(Context context) {
        // The action carries the PASSWORD_POLICY type, so a later compliant check can find and
        // delete it with deleteActionsByType.
        final Message2 message = createMessage();
        return new PendingAction(
                PendingAction2.PASSWORD_POLICY,
                context.getString(StringResourceIds.str_pending_password_policy),
                context.getString(StringResourceIds.str_server_err_bad_password),
                message);
    }

    /**
     * Creates the message attached to the password policy pending action.
     * @return new Message2
     */
    private static Message2 createMessage() {
        final Bundle b = new Bundle();
        // The attached bundle carries a password_status integer of 0, and the message is sent on
        // the pending-password topic with the action string apply.
        b.putInt("password_status", 0);
        return new Message2("net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD", "apply", b);
    }

}
