/*
 * Password policy checker that rejects the policy while the password is within the warning window
 * before expiry, a window whose length in days comes from the dedicated scheduler. Like the
 * expired checker, it runs the check in an admin context and clears PASSWORD_EXPIRING actions when
 * no warning is due, and the base class files new actions with status 1. Adding an action also
 * stamps the scheduler with the current elapsed-realtime value.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.SystemClock;

import com.google.inject.Inject;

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
 * The purpose of this class is to react on password about to expire.
 * The warning period is the scheduler's number of days before expiration.
 */
public class ExpiringPasswordPolicyChecker extends BasePasswordPolicyChecker {
    /**
     * Used both as the returned scheduler and as the source of the warning window and the
     * last-shown time.
     */
    final ExpiringPasswordPolicyScheduler scheduler;
    final PasswordExpirationManager passwordExpirationManager;
    private final AdminContext adminContext;
    final PendingActionManager pendingActionManager;

    @Inject
    public ExpiringPasswordPolicyChecker(@NotNull final AdminContext adminContext,
                                         @NotNull final PasswordExpirationManager passwordExpirationManager,
                                         @NotNull final Logger logger,
                                         @NotNull final ModalDialogFactory dialogFactory,
                                         @NotNull final PendingActionManager pendingActionManager,
                                         @NotNull final ExpiringPasswordPolicyScheduler policyScheduler) {
        super(logger, dialogFactory, pendingActionManager);

        this.adminContext = adminContext;
        this.passwordExpirationManager = passwordExpirationManager;
        this.pendingActionManager = pendingActionManager;
        scheduler = policyScheduler;
    }

    @Override
    public PolicyScheduler getScheduler() {
        // Bound to this checker on every request.
        scheduler.init(this);

        return scheduler;
    }

    @Override
    protected int getPasswordStatus() {
        // Status 1 marks an expiring password in the pending-action message, against 2 for
        // expired.
        return 1;
    }

    @Override
    protected PendingAction2 getPendingActionType() {
        return PendingAction2.PASSWORD_EXPIRING;
    }

    @Override
    public void addPendingAction(Context context) {
        // The base builds and registers the action first; the timestamp is recorded only after
        // that call returns.
        super.addPendingAction(context);

        // elapsedRealtime counts milliseconds since boot, including sleep, so the stamp ignores
        // wall-clock changes but starts over after a reboot.
        scheduler.setLastShown(SystemClock.elapsedRealtime());
    }

    @Override
    public boolean isPolicyAccepted() {
        return adminContext.execute(new BaseAdminRunnableWithResult<Boolean, RuntimeException>(true, "ExpiringPasswordPolicyChecker.isPolicyAccepted") {
            @Override
            public Boolean run() {
                // The window is read from the scheduler at each check, so a changed setting
                // applies on the next call.
                final boolean isPasswordExpiring = passwordExpirationManager.isPasswordExpiring(scheduler.getNumberOfDaysToStartWarningBeforeExpiration());
                getLogger().debugFormat("[ExpiringPasswordPolicyChecker][isPolicyAccepted] isPasswordExpiring?: %s", isPasswordExpiring);

                if (!isPasswordExpiring) {
                    // When no warning is due, earlier expiring prompts are removed.
                    pendingActionManager.deleteActionsByType(PendingAction2.PASSWORD_EXPIRING);
                }

                // Accepted means outside the warning window.
                return !isPasswordExpiring;
            }
        });
    }

    @Override
    public String getAction() {
        return "net.quaritor.mobicontrol.password.CHECK_EXPIRING";
    }

    @Override
    public int getMessage() {
        return StringResourceIds.str_server_err_pass_expiring;
    }
}
