/*
 * Applies and reads password policy through Android's DevicePolicyManager for one admin component,
 * with subclasses supplying the default policy and, optionally, extra settings. getActivePolicy
 * overlays the system's current values on a fresh default, and applyPolicy writes a policy and
 * then announces it on the message bus. resetPassword snapshots the active policy, drops to the
 * defaults, sets the new password and restores the snapshot in a finally block, pausing between
 * steps. The class is declared as a subscriber to the post-startup lifecycle topic.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
public abstract class BasePasswordPolicyManager implements PasswordPolicyManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final PasswordQualityManager passwordQualityManager;

    private final MessageBus messageBus;

    @Inject
    protected BasePasswordPolicyManager(@NotNull final DevicePolicyManager devicePolicyManager,
            @Admin @NotNull final ComponentName admin,
            @NotNull PasswordQualityManager passwordQualityManager,
            @NotNull MessageBus messageBus) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.passwordQualityManager = passwordQualityManager;
        this.messageBus = messageBus;
    }

    @Override
    public boolean resetPassword(String password) throws PasswordPolicyException {
        return doResetPassword(password);
    }

    @Override
    public boolean isActivePasswordSufficient() {
        return getDevicePolicyManager().isActivePasswordSufficient();
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // Starts from the subclass default, so fields not queried from the system keep their
        // default values; quality, wipe limit, lock timeout and minimum length are then replaced
        // by the admin's current settings.
        final PasswordPolicy policy = createDefaultPolicy();
        // The raw system quality is mapped back to a PasswordQuality object by the quality
        // manager.
        policy.setPasswordQuality(getPasswordQualityManager().fromSystem(getDevicePolicyManager().getPasswordQuality(getAdmin())));
        policy.setMaximumFailedPasswordsForWipe(getDevicePolicyManager().getMaximumFailedPasswordsForWipe(getAdmin()));
        policy.setMaximumTimeToLock(getDevicePolicyManager().getMaximumTimeToLock(getAdmin()));
        policy.setPasswordMinimumLength(getDevicePolicyManager().getPasswordMinimumLength(getAdmin()));
        return policy;
    }

    @Override
    public void applyPolicy(PasswordPolicy policy) throws PasswordPolicyException {
        // The applied notification is posted only if doApplyPolicy returns normally; an exception
        // from it skips the post.
        doApplyPolicy(policy);
        messageBus.post(Message2.create("net.quaritor.mobicontrol.password-policy-applied"));
    }

    /**
     * Subclasses may override this method and call the super implementation
     * to apply additional settings.
     * @param policy Password policy
     */
    protected void doApplyPolicy(PasswordPolicy policy) {
        // Needs a non-null quality on the policy; Android receives its system value, not the
        // settings code.
        getDevicePolicyManager().setPasswordQuality(getAdmin(), policy.getPasswordQuality().getSystemQuality());
        getDevicePolicyManager().setMaximumFailedPasswordsForWipe(getAdmin(), policy.getMaximumFailedPasswordsForWipe());
        getDevicePolicyManager().setMaximumTimeToLock(getAdmin(), policy.getMaximumTimeToLock());
        getDevicePolicyManager().setPasswordMinimumLength(getAdmin(), policy.getPasswordMinimumLength());
    }

    protected abstract PasswordPolicy createDefaultPolicy();

    protected ComponentName getAdmin() {
        return admin;
    }

    protected DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }

    private void resetToDefaults() throws PasswordPolicyException {
        applyPolicy(createDefaultPolicy());
    }

    private boolean doResetPassword(final String password) throws PasswordPolicyException {
        // The snapshot is taken before any change, so the finally block can put the admin's
        // original limits back.
        final PasswordPolicy current = getActivePolicy();
        final boolean succeeded;
        try {
            // Applies the default policy, posting an applied message, so resetPassword below is
            // checked against the defaults instead of the current requirements.
            resetToDefaults();
            delayExecution();

            // RESET_PASSWORD_REQUIRE_ENTRY asks the system to keep other admins from changing the
            // password until the user has entered it.
            succeeded = getDevicePolicyManager().resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);

            delayExecution();
        } finally {
            // Runs even when the reset or a delay throws, so the device does not stay on the
            // defaults; this restore posts a second applied message.
            applyPolicy(current);
        }
        delayExecution();

        // Posted synchronously only after the restore and the final pause have completed.
        messageBus.postSynchronous(Message2.create("net.quaritor.mobicontrol.password-policy-applied"));

        return succeeded;
    }

    /**
     * Sleeps 100 ms between steps; on interruption it sets the thread's interrupt flag again and
     * throws IllegalStateException, which inside the try still triggers the restore.
     */
    private static void delayExecution() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
