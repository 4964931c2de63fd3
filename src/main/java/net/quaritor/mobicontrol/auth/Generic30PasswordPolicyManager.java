/*
 * Applies and reads back the password rules the base manager does not handle: minimum letters,
 * digits, lower-case and upper-case characters, history length and expiration. Both directions run
 * the base class first and then work through the device policy manager for the admin component.
 * The maximum password age is kept in days in the policy and converted to and from milliseconds
 * for the system.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class Generic30PasswordPolicyManager extends BasePasswordPolicyManager {

    /**
     * Milliseconds in one day: 1000 × 60 × 60 × 24 = 86,400,000. Because the constant is a long,
     * multiplying the age by it uses long arithmetic.
     */
    private static final long PASSWORD_AGE_MULTIPLIER = 1000L * 60 * 60 * 24;

    @Inject
    public Generic30PasswordPolicyManager(@NotNull DevicePolicyManager devicePolicyManager,
                                          @Admin @NotNull ComponentName componentName,
                                          @NotNull PasswordQualityManager passwordQualityManager,
                                          @NotNull MessageBus messageBus) {
        super(devicePolicyManager, componentName, passwordQualityManager, messageBus);
    }

    @Override
    protected void doApplyPolicy(final PasswordPolicy policy) {
        // The base settings are applied first, and the limits below are set on top of them.
        super.doApplyPolicy(policy);
        final DevicePolicyManager dpm = getDevicePolicyManager();
        dpm.setPasswordMinimumLetters(getAdmin(), policy.getMinimumLetters());
        dpm.setPasswordMinimumNumeric(getAdmin(), policy.getMinimumNumbers());
        dpm.setPasswordMinimumLowerCase(getAdmin(), policy.getMinimumLowerCase());
        dpm.setPasswordMinimumUpperCase(getAdmin(), policy.getMinimumUpperCase());
        dpm.setPasswordHistoryLength(getAdmin(), policy.getUniquePasswordsBeforeReuse());
        // For example, 90 days becomes 7,776,000,000 ms, and 0 days becomes 0.
        dpm.setPasswordExpirationTimeout(getAdmin(), policy.getMaximumPasswordAge() * PASSWORD_AGE_MULTIPLIER);
    }

    @SuppressWarnings("PMD.SimplePolicyMethodDetector")
    @Override
    public PasswordPolicy getActivePolicy() {
        // The base class fills the fields it manages, and the setters below only add to that same
        // object.
        final PasswordPolicy activePolicy = super.getActivePolicy();
        final DevicePolicyManager dpm = getDevicePolicyManager();
        activePolicy.setMinimumUpperCase(dpm.getPasswordMinimumUpperCase(getAdmin()));
        activePolicy.setMinimumLowerCase(dpm.getPasswordMinimumLowerCase(getAdmin()));
        activePolicy.setMinimumLetters(dpm.getPasswordMinimumLetters(getAdmin()));
        activePolicy.setMinimumNumbers(dpm.getPasswordMinimumNumeric(getAdmin()));
        activePolicy.setUniquePasswordsBeforeReuse(dpm.getPasswordHistoryLength (getAdmin()));
        // The system returns milliseconds; the policy holds days, as written in doApplyPolicy.
        activePolicy.setMaximumPasswordAge(dpm.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER);
        return activePolicy;
    }

    @Override
    protected PasswordPolicy createDefaultPolicy() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
