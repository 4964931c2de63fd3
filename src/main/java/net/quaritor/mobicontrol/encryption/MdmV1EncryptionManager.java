/*
 * Storage encryption manager backed by the MiscPolicy held by its parent class. Status queries
 * turn a SecurityException into a logged warning and a false result. Both storage types are
 * reported as supported, and the setters call the policy only when the requested state differs
 * from the current one.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.MiscPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class MdmV1EncryptionManager extends AbstractEncryptionManager {
    @Inject
    public MdmV1EncryptionManager(final MiscPolicy policy,
                                  final Logger logger) {
        super(policy, logger);
    }

    @Override
    public boolean isInternalEncrypted() {
        boolean encrypted = false;
        try {
            encrypted = getMiscPolicy().isInternalStorageEncrypted();
        } catch (SecurityException ex) {
            getLogger().warning("[MdmV1EncryptionManager][isInternalStorageEncrypted] No permissions. " + ex.getMessage());
        }
        return encrypted;
    }

    @Override
    public boolean isExternalEncrypted() {
        boolean encrypted = false;
        try {
            encrypted = getMiscPolicy().isExternalStorageEncrypted();
        } catch (SecurityException ex) {
            getLogger().warning("[MdmV1EncryptionManager][isExternalStorageEncrypted] No permissions. " + ex.getMessage());
        }
        return encrypted;
    }

    @Override
    public boolean isInternalSupported() {
        return true;
    }

    @Override
    public boolean isExternalSupported() {
        return true;
    }

    @Override
    public void setInternalEncryption(final boolean encryption) {
        // A failed status read reports false, so after a SecurityException
        // setInternalEncryption(true) still reaches the policy, while setInternalEncryption(false)
        // is skipped.
        if (isInternalEncrypted() != encryption) {
            getMiscPolicy().setInternalStorageEncryption(encryption);
        }
    }

    @Override
    public void setExternalEncryption(final boolean encryption) {
        // Same comparison as the internal setter, using the external status.
        if (isExternalEncrypted() != encryption) {
            getMiscPolicy().setExternalStorageEncryption(encryption);
        }
    }
}
