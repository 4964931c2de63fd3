/*
 * Password policy checker that treats the policy as accepted only while the password has not
 * expired, checked through the expiration manager inside an admin context. When the password is
 * not expired it also clears pending PASSWORD_EXPIRED actions; when a pending action is added, the
 * base class files one with status 2 and the expired message. It uses the injected default
 * scheduler, initialised with this checker whenever it is requested.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.BaseAdminRunnableWithResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.policy.PolicyScheduler;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Reacts to password expiration: the policy is not accepted while the password is expired.
 */
public class ExpiredPasswordPolicyChecker extends BasePasswordPolicyChecker {
    private final PolicyScheduler policyScheduler;
    final PasswordExpirationManager passwordExpirationManager;
    private final AdminContext adminContext;
    /**
     * Kept here as well because the base class holds its own reference privately.
     */
    final PendingActionManager pendingActionManager;

    @Inject
    public ExpiredPasswordPolicyChecker(@NotNull final AdminContext adminContext,
                                        @NotNull final PasswordExpirationManager passwordExpirationManager,
                                        @NotNull final Logger logger,
                                        @NotNull final ModalDialogFactory dialogFactory,
                                        @NotNull final PendingActionManager pendingActionManager,
                                        @Named("DefaultScheduler") @NotNull final PolicyScheduler policyScheduler) {
        super(logger, dialogFactory, pendingActionManager);

        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        this.policyScheduler = policyScheduler;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // init(this) runs on every call, so each caller gets the scheduler bound to this checker.
        policyScheduler.init(this);

        return policyScheduler;
    }

    @Override
    protected int getPasswordStatus() {
        // Goes into the "password_status" bundle entry of the pending-action message.
        return 2;
    }

    @Override
    protected PendingAction2 getPendingActionType() {
        return PendingAction2.PASSWORD_EXPIRED;
    }

    @Override
    public boolean isPolicyAccepted() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(true, "ExpiredPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {
                // The check and any cleanup run inside adminContext.execute.
                final boolean isPasswordExpired = passwordExpirationManager.isPasswordExpired();
                getLogger().debugFormat("[ExpiredPasswordPolicyChecker][isPolicyAccepted] isPasswordExpired?: %s", isPasswordExpired);

                // Removing actions here means a renewed password clears the prompt on the next
                // check without a separate step.
                if (!isPasswordExpired) {
                    pendingActionManager.deleteActionsByType(PendingAction2.PASSWORD_EXPIRED);
                }

                // Accepted means not expired, so an expired password returns false.
                return !isPasswordExpired;
            }
        });
    }

    @Override
    public String getAction() {
        return "net.quaritor.mobicontrol.password.CHECK_EXPIRED";
    }

    @Override
    public int getMessage() {
        return StringResourceIds.str_server_err_pass_expired;
    }
}
