/*
 * Contract for a platform encryption backend: report support and current encryption state for
 * internal and external storage, and request a change, which may fail with EncryptionException.
 */
package net.quaritor.mobicontrol.encryption;

public interface EncryptionManager {

    void setInternalEncryption(boolean isEncrypt) throws EncryptionException;

    void setExternalEncryption(boolean isEncrypt) throws EncryptionException;

    boolean isInternalEncrypted();

    boolean isExternalEncrypted();

    boolean isInternalSupported();

    boolean isExternalSupported();

}
