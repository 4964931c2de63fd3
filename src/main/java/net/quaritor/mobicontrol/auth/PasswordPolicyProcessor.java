package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.processing.AdminPolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/**
 * {@link PasswordPolicyProcessor} applies and wipes the stored password policy and resets the device password.
 */
@SubscriberMarker
public class PasswordPolicyProcessor extends AdminPolicy {
    private final Logger logger;

    private final Pipeline executionPipeline;

    private final DeviceAdministrationManager deviceAdministrationManager;

    final PasswordPolicyManager passwordPolicyManager;

    private final PasswordPolicyStorage passwordPolicyStorage;

    final MessageBus messageBus;

    @Inject
    PasswordPolicyProcessor(@NotNull final AdminContext context,
                            @NotNull final PasswordPolicyManager passwordPolicyManager,
                            @NotNull final PasswordPolicyStorage passwordPolicyStorage,
                            @NotNull final MessageBus messageBus,
                            final @NotNull Pipeline executionPipeline,
                            final @NotNull DeviceAdministrationManager deviceAdministrationManager,
                            final @NotNull Logger logger) {
        super(context, executionPipeline);
        this.passwordPolicyManager = passwordPolicyManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.logger = logger;
        this.executionPipeline = executionPipeline;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.messageBus = messageBus;
    }

    /**
     * Resets the device password to the new value on the execution pipeline and publishes
     * the outcome on the message bus.
     *
     * @param newPassword
     *         new password to be set
     */
    public void resetPassword(final String newPassword) throws PasswordPolicyException {
        // The work is queued on the execution pipeline wrapped in an AdminTask, so the reset runs
        // with the admin context; any failure inside is not reported back to the caller through
        // this method's return.
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, PasswordPolicyException>() {
            @Override
            protected void executeInternal() throws PasswordPolicyException {
                boolean res = passwordPolicyManager.resetPassword(newPassword);
                // The outcome travels only as the "success" or "failed" action on the bus, so
                // listeners, not the caller, learn whether the reset worked.
                messageBus.publish(Message2.create("net.quaritor.mobicontrol.auth.RESET_PASSWORD", res ? "success" : "failed"));
            }
        }, getAdminContext()));
    }

    /**
     * Gets whether the device admin is active and the device password is sufficient as per policy set on the device
     * @return true if password sufficient, false otherwise
     */
    public boolean isActivePasswordSufficient() {
        // The admin check comes first, so the manager is never asked about sufficiency while the
        // device admin is inactive.
        return deviceAdministrationManager.isAdminActive() && passwordPolicyManager.isActivePasswordSufficient();
    }

    /**
     * Gets the policies actually applied to the device.
     * @return device password policies applicable to this device
     */
    public PasswordPolicy getActivePolicy() {
        return passwordPolicyManager.getActivePolicy();
    }

    /**
     * Subscribed to the agent wipe topic so a wipe message resets the password policy through the
     * base class wipe flow.
     */
    @Override
    @Subscribe(targets = {@MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe")})
    public void wipe() throws PolicyException {
        super.wipe();
    }

    @Override
    protected void doApply() throws PolicyException {
        try {
            // Reapplies whatever policy is currently stored; a storage failure surfaces as a
            // PolicyException tagged "auth".
            applyPolicy(passwordPolicyStorage.read());
        } catch (PasswordPolicyException e) {
            throw new PolicyException("auth", e);
        }
    }

    @Override
    protected void doWipe() throws PolicyException {
        try {
            // The default policy is applied before storage cleanup, so a failure while applying
            // leaves the stored artifacts in place.
            applyPolicy(passwordPolicyStorage.createDefault());
            passwordPolicyStorage.cleanup();
        } catch (PasswordPolicyException e) {
            throw new PolicyException("auth", e);
        }
    }

    /**
     * Nothing is undone on rollback; a partly applied policy stays on the device.
     */
    @Override
    protected void doRollback() throws PolicyException {
    }

    private void applyPolicy(final PasswordPolicy policy) throws PasswordPolicyException {
        logger.debugFormat("[PasswordPolicyProcessor][applyPolicy] - begin - policy: %s", policy);
        passwordPolicyManager.applyPolicy(policy);
        logger.debug("[PasswordPolicyProcessor][applyPolicy] - end");
    }

}
