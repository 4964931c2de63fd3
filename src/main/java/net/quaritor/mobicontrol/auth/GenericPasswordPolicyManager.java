/*
 * A password policy manager that reads back only four system values: quality, failed attempts
 * before wipe, maximum time to lock and minimum length. Applying a policy is left entirely to the
 * base class.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class GenericPasswordPolicyManager extends BasePasswordPolicyManager {

    @Inject
    public GenericPasswordPolicyManager(final DevicePolicyManager devicePolicyManager,
                                        @Admin final ComponentName componentName,
                                        final PasswordQualityManager passwordQualityManager,
                                        final MessageBus messageBus) {
        super(devicePolicyManager, componentName, passwordQualityManager, messageBus);
    }

    @Override
    protected PasswordPolicy createDefaultPolicy() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    @Override
    public PasswordPolicy getActivePolicy() {
        // Starts from a fresh default policy rather than the base result, so any field not set
        // below keeps its default value.
        final PasswordPolicy result = createDefaultPolicy();
        // The system returns an integer quality constant, and fromSystem maps it to the policy's
        // quality type.
        result.setPasswordQuality(getPasswordQualityManager().fromSystem(getDevicePolicyManager().getPasswordQuality(getAdmin())));
        result.setMaximumFailedPasswordsForWipe(getDevicePolicyManager().getMaximumFailedPasswordsForWipe(getAdmin()));
        result.setMaximumTimeToLock(getDevicePolicyManager().getMaximumTimeToLock(getAdmin()));
        result.setPasswordMinimumLength(getDevicePolicyManager().getPasswordMinimumLength(getAdmin()));
        return result;
    }

}
