package net.quaritor.mobicontrol.auth;

/**
 * {@link PasswordPolicyStorage} defines an interface to access the policies stored in the system.
 */
public interface PasswordPolicyStorage {

    /**
     * Creates and returns a default password policy
     * @return default {@link PasswordPolicy}
     */
    PasswordPolicy createDefault();

    /**
     * Returns the currently stored password policy
     * @return currently stored {@link PasswordPolicy}
     */
    PasswordPolicy read();

    /**
     * Removes any artifacts of storage that might have be left. Will be called when an agent wipes
     * all policies.
     */
    void cleanup();

}
