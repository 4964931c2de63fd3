/*
 * Contract for installing, enabling or disabling, and deleting credentials by alias, each
 * returning a boolean result.
 */
package net.quaritor.mobicontrol.certificate;

public interface CredentialStorage {
    boolean installCredential(final String alias, final byte[] data, final String type, final String password);
    boolean setCredentialEnabled(final String alias, final boolean value);
    boolean deleteCredential(final String alias);
}
