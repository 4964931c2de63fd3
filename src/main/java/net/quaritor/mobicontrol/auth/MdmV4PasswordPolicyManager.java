/*
 * Extends the V21 manager with sequence-length, change-length and visibility settings. Each method
 * calls the V21 version first and then handles the extra fields on the same enterprise
 * PasswordPolicy object. A single visibility flag in the model drives both password and
 * screen-lock pattern visibility on the device.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class MdmV4PasswordPolicyManager extends MdmV21PasswordPolicyManager {
    /**
     * Holds the same reference passed to the superclass constructor, because the parent's field is
     * private and not reachable here.
     */
    private final android.app.enterprise.PasswordPolicy passwordPolicy;

    @Inject
    public MdmV4PasswordPolicyManager(DevicePolicyManager devicePolicyManager,
                           @Admin ComponentName admin,
                           android.app.enterprise.PasswordPolicy passwordPolicy,
                           PasswordQualityManager passwordQualityManager,
                           MessageBus messageBus) {
        super(devicePolicyManager, admin, passwordPolicy, passwordQualityManager, messageBus);
        this.passwordPolicy = passwordPolicy;
    }

    @Override
    protected void doApplyPolicy(final PasswordPolicy passwordPolicy) {
        // The V21 and base settings are applied first, and the cast below then relies on the
        // policy being an MdmPasswordPolicy.
        super.doApplyPolicy(passwordPolicy);
        final MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) passwordPolicy;
        this.passwordPolicy.setMaximumCharacterSequenceLength(mdmPasswordPolicy.getMaximumCharSequenceLength());
        this.passwordPolicy.setMaximumNumericSequenceLength(mdmPasswordPolicy.getMaximumNumericSequenceLength());
        this.passwordPolicy.setMinimumCharacterChangeLength(mdmPasswordPolicy.getMinimumChangeLength());
        this.passwordPolicy.setPasswordVisibilityEnabled(mdmPasswordPolicy.isPasswordVisibilityEnabled());
        // Pattern visibility deliberately reuses the password visibility flag, since the model has
        // no separate field for it.
        this.passwordPolicy.setScreenLockPatternVisibilityEnabled(mdmPasswordPolicy.isPasswordVisibilityEnabled());
    }

    @Override
    public MdmPasswordPolicy getActivePolicy() {
        final MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) super.getActivePolicy();
        mdmPasswordPolicy.setMaximumCharSequenceLength(this.passwordPolicy.getMaximumCharacterSequenceLength());
        mdmPasswordPolicy.setMaximumNumericSequenceLength(this.passwordPolicy.getMaximumNumericSequenceLength());
        mdmPasswordPolicy.setMinimumChangeLength(this.passwordPolicy.getMinimumCharacterChangeLength());
        // The flag reads back true if either visibility is enabled. For example, password
        // visibility off and pattern visibility on yields true.
        mdmPasswordPolicy.setPasswordVisibilityEnabled(
                this.passwordPolicy.isPasswordVisibilityEnabled() || this.passwordPolicy.isScreenLockPatternVisibilityEnabled());
        return mdmPasswordPolicy;
    }
}
