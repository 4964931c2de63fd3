/*
 * Maps the extended password fields onto an android.app.enterprise.PasswordPolicy object, keyed by
 * the admin component, on top of the base manager's standard settings. getActivePolicy copies the
 * complex-character minimum, expiry and history from that object into the base policy.
 * doApplyPolicy first applies the base settings, then pushes the same three fields back, so reads
 * and writes cover a matching set.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;

public class MdmV21PasswordPolicyManager extends BasePasswordPolicyManager {
    private static final int MAX_PASSWORD_AGE = 24;

    /**
     * This field's type shares its simple name with the project's own PasswordPolicy, so it is
     * written fully qualified.
     */
    private final android.app.enterprise.PasswordPolicy passwordPolicy;

    @Inject
    public MdmV21PasswordPolicyManager(
            DevicePolicyManager devicePolicyManager,
            @Admin ComponentName admin,
            android.app.enterprise.PasswordPolicy passwordPolicy,
            PasswordQualityManager passwordQualityManager,
            MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordQualityManager, messageBus);

        Preconditions2.checkNotNull(passwordPolicy, "PasswordPolicy parameter can't be null.");

        this.passwordPolicy = passwordPolicy;
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // Throws ClassCastException unless the base class returns an MdmPasswordPolicy. The
        // enterprise values overwrite the corresponding fields.
        final MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) super.getActivePolicy();

        mdmPasswordPolicy.setMinimumNonAlphanumericNumber(passwordPolicy.getMinPasswordComplexChars(getAdmin()));
        mdmPasswordPolicy.setMaximumPasswordAge(passwordPolicy.getPasswordExpires(getAdmin()));
        mdmPasswordPolicy.setUniquePasswordsBeforeReuse(passwordPolicy.getPasswordHistory(getAdmin()));
        return mdmPasswordPolicy;
    }

    @Override
    protected void doApplyPolicy(final PasswordPolicy passwordPolicy) {
        super.doApplyPolicy(passwordPolicy);

        // In this method the parameter hides the field of the same name, so every enterprise call
        // below needs the this. prefix.
        final MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) passwordPolicy;

        this.passwordPolicy.setMinPasswordComplexChars(getAdmin(), mdmPasswordPolicy.getMinimumNonAlphanumericNumber());
        final int defaultValue = 24; // fallback when the requested age is rejected
        final int currentPasswordAge = this.passwordPolicy.getPasswordExpires(getAdmin());
        // The long age is narrowed to int, and the write happens only when it differs from the
        // stored value. For example, stored 14 and requested 90 triggers one set call.
        final int newPasswordAge = (int) mdmPasswordPolicy.getMaximumPasswordAge();
        if (currentPasswordAge != newPasswordAge) {
            try {
                this.passwordPolicy.setPasswordExpires(getAdmin(), newPasswordAge);
            } catch (final IllegalArgumentException e) {
                // A rejected age falls back to 24 rather than propagating the exception, so
                // history is still applied afterwards.
                this.passwordPolicy.setPasswordExpires(getAdmin(), defaultValue);
            }
        }
        this.passwordPolicy.setPasswordHistory(getAdmin(), mdmPasswordPolicy.getUniquePasswordsBeforeReuse());
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
