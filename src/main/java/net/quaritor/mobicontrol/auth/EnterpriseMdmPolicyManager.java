/*
 * Extends the base manager with symbol count, password history and expiration, which it reads from
 * and writes to DevicePolicyManager alongside the base settings. Policies it handles are
 * MdmPasswordPolicy objects: its default is one with UNSPECIFIED quality, and both getActivePolicy
 * and doApplyPolicy cast to that type. Password age is kept in days and converted to and from the
 * system's millisecond timeout.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class EnterpriseMdmPolicyManager extends BasePasswordPolicyManager {
    /**
     * Milliseconds per day, 86,400,000; the int product fits before it widens to long.
     */
    private static final long PASSWORD_AGE_MULTIPLIER = 24 * 60 * 60 * 1000;

    @Inject
    public EnterpriseMdmPolicyManager(DevicePolicyManager devicePolicyManager,
                                      @Admin ComponentName admin, PasswordQualityManager passwordQualityManager,
                                      MessageBus messageBus, Logger logger) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // The cast holds because the base builds the policy with createDefaultPolicy, which here
        // returns MdmPasswordPolicy.
        final MdmPasswordPolicy policy = (MdmPasswordPolicy) super.getActivePolicy();
        final DevicePolicyManager manager = getDevicePolicyManager();
        policy.setMinimumNonAlphanumericNumber(manager.getPasswordMinimumSymbols(getAdmin()));
        // Integer division truncates to whole days, e.g. 129,600,000 ms (1.5 days) reads back as
        // 1.
        policy.setMaximumPasswordAge((int) (manager.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER));
        policy.setUniquePasswordsBeforeReuse(manager.getPasswordHistoryLength(getAdmin()));
        return policy;
    }

    @Override
    protected void doApplyPolicy(PasswordPolicy policy) {
        super.doApplyPolicy(policy);

        // Callers must pass an MdmPasswordPolicy, or this cast throws ClassCastException after the
        // base settings have already been written.
        final MdmPasswordPolicy mdmPolicy = (MdmPasswordPolicy) policy;
        getDevicePolicyManager().setPasswordMinimumSymbols(getAdmin(), mdmPolicy.getMinimumNonAlphanumericNumber());
        getDevicePolicyManager().setPasswordHistoryLength(getAdmin(), mdmPolicy.getUniquePasswordsBeforeReuse());

        long currentTimeout = getDevicePolicyManager().getPasswordExpirationTimeout(getAdmin());
        // An int day count times a long gives a long, e.g. 30 days becomes 2,592,000,000 ms
        // without overflow.
        long amdPasswordExpirationTimeout = mdmPolicy.getMaximumPasswordAge() * PASSWORD_AGE_MULTIPLIER;
        // The timeout is written only when it differs from the current one, so applying an
        // unchanged age makes no call.
        if (currentTimeout != amdPasswordExpirationTimeout) {
            getDevicePolicyManager().setPasswordExpirationTimeout(getAdmin(), amdPasswordExpirationTimeout);
        }
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    @Override
    protected DevicePolicyManager getDevicePolicyManager() {
        return super.getDevicePolicyManager();
    }
}
