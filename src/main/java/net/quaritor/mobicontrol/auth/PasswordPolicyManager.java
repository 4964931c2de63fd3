package net.quaritor.mobicontrol.auth;

/**
 * Reads, checks and applies password policy on the device, and resets the password.
 */
interface PasswordPolicyManager {

    /**
     * Checks whether the active password on the device satisfies the password policy.
     *
     * @return {@code true} if the active password is sufficient; {@code false} otherwise
     */
    boolean isActivePasswordSufficient();

    /**
     * Gets password policy on the device.
     *
     * @return returns password policy on the device.
     */
    PasswordPolicy getActivePolicy();

    /**
     * Changes device password.
     *
     * @param password to set.
     * @return whether the password was reset or not.
     */
    boolean resetPassword(String password) throws PasswordPolicyException;

    /**
     * Applies the password policy on the device.
     *
     * @param passwordPolicy password policy which should be set on the device.
     * @throws net.quaritor.mobicontrol.auth.PasswordPolicyException if the policy could not be applied.
     */
    void applyPolicy(PasswordPolicy passwordPolicy) throws PasswordPolicyException;
}
