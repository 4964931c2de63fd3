/*
 * Layers enterprise password settings on top of what the base password policy manager handles.
 * getActivePolicy reads the minimum complex-character count, password expiry and password history
 * for the admin component from the enterprise device manager into the base policy. doApplyPolicy
 * lets the base class apply its settings first, then writes the same three values back.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;

public class MdmV1PasswordPolicyManager extends BasePasswordPolicyManager {
    private static final int MAX_PASSWORD_AGE = 24;

    private final EnterpriseDeviceManager enterpriseDeviceManager;

    @Inject
    public MdmV1PasswordPolicyManager(
            DevicePolicyManager devicePolicyManager,
            @Admin ComponentName admin,
            EnterpriseDeviceManager enterpriseDeviceManager,
            PasswordQualityManager passwordQualityManager,
            MessageBus messageBus) {

        super(devicePolicyManager, admin, passwordQualityManager, messageBus);

        Preconditions2.checkNotNull(enterpriseDeviceManager, "enterpriseDeviceManager parameter can't be null.");

        this.enterpriseDeviceManager = enterpriseDeviceManager;
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // The cast throws ClassCastException unless the base class returns an MdmPasswordPolicy.
        // The three enterprise values then overwrite whatever the base class put in those fields.
        final MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) super.getActivePolicy();

        mdmPasswordPolicy.setMinimumNonAlphanumericNumber(enterpriseDeviceManager.getMinPasswordComplexChars(getAdmin()));
        mdmPasswordPolicy.setMaximumPasswordAge(enterpriseDeviceManager.getPasswordExpires(getAdmin()));
        mdmPasswordPolicy.setUniquePasswordsBeforeReuse(enterpriseDeviceManager.getPasswordHistory(getAdmin()));
        return mdmPasswordPolicy;
    }

    @Override
    protected void doApplyPolicy(final PasswordPolicy passwordPolicy) {
        // Base settings go first, so if the base call throws, no enterprise setting has been
        // changed yet.
        super.doApplyPolicy(passwordPolicy);

        final MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) passwordPolicy;

        enterpriseDeviceManager.setMinPasswordComplexChars(getAdmin(), mdmPasswordPolicy.getMinimumNonAlphanumericNumber());
        final int defaultValue = 24; // fallback when the requested age is rejected
        final int currentPasswordAge = enterpriseDeviceManager.getPasswordExpires(getAdmin());
        // The long age is narrowed to int and written only when it differs from the device's
        // current value. For example, current 30 and requested 30 make no call at all.
        final int newPasswordAge = (int) mdmPasswordPolicy.getMaximumPasswordAge();
        if (currentPasswordAge != newPasswordAge) {
            try {
                // If the enterprise manager rejects the requested age with
                // IllegalArgumentException, expiry is set to 24 instead. The policy still applies
                // and history is still written.
                enterpriseDeviceManager.setPasswordExpires(getAdmin(), newPasswordAge);
            } catch (final IllegalArgumentException e) {
                enterpriseDeviceManager.setPasswordExpires(getAdmin(), defaultValue);
            }
        }
        // History is written whether or not the expiry write fell back.
        enterpriseDeviceManager.setPasswordHistory(getAdmin(), mdmPasswordPolicy.getUniquePasswordsBeforeReuse());
    }

    @Override
    protected MdmPasswordPolicy createDefaultPolicy() {
        // Returns the MdmPasswordPolicy subtype, with UNSPECIFIED quality, that the casts in this
        // class expect.
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
