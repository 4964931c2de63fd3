package net.quaritor.mobicontrol.auth;

/**
 * Queries about when the active device password expires.
 */
public interface PasswordExpirationManager {
    /**
     * Checks if device active password is expired
     *
     * @return true if password is expired. false otherwise
     */
    boolean isPasswordExpired();

    /**
     * Checks if device active password is expiring.
     *
     * @param daysBeforeExpiration - number of days before password expiration date.
     * @return - true if password is expiring. false otherwise
     */
    boolean isPasswordExpiring(int daysBeforeExpiration);

    /**
     * Returns the number of days until the password expires.
     *
     * @return the number of days until the password expires.
     */
    int daysToExpire();
}
