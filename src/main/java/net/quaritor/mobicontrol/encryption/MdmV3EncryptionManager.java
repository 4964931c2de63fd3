/*
 * Storage encryption manager that reads and changes encryption through SecurityPolicy; the
 * MiscPolicy taken from EnterpriseDeviceManager is only handed to the parent class. Each status
 * query logs its call and its result at debug level, and returns false when a SecurityException
 * blocks the read. Setters call the policy only when the requested state differs from the current
 * one.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.SecurityPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class MdmV3EncryptionManager extends AbstractEncryptionManager {
    /**
     * Used for every status read and every change in this class, in place of the parent's
     * MiscPolicy.
     */
    private final SecurityPolicy policy;
    private final Logger logger;

    @Inject
    public MdmV3EncryptionManager(final EnterpriseDeviceManager edm,
                                  final SecurityPolicy policy,
                                  final Logger logger) {
        super(edm.getMiscPolicy(), logger);

        Preconditions2.checkNotNull(edm, "edm parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.policy = policy;
        this.logger = logger;
    }

    @Override
    public boolean isInternalEncrypted() {
        // Stays false when the policy throws SecurityException, so a blocked read looks the same
        // as unencrypted storage.
        boolean encrypted = false;

        logger.debug("[MdmV3EncryptionManager][isInternalStorageEncrypted]was called");
        try {
            encrypted = policy.isInternalStorageEncrypted();
        } catch (SecurityException ex) {
            logger.warning("[MdmV3EncryptionManager][isInternalStorageEncrypted] Security restriction, cannot get status");
        }

        logger.debugFormat("[MdmV3EncryptionManager][isInternalStorageEncrypted]result %s", encrypted);
        return encrypted;
    }

    @Override
    public boolean isExternalEncrypted() {
        boolean encrypted = false;

        logger.debug("[MdmV3EncryptionManager][isExternalStorageEncrypted]was called");
        try {
            encrypted = policy.isExternalStorageEncrypted();
        } catch (SecurityException ex) {
            logger.warning("[MdmV3EncryptionManager][isExternalStorageEncrypted] Security restriction, cannot get status");
        }
        logger.debugFormat("[MdmV3EncryptionManager][isExternalStorageEncrypted]result %s", encrypted);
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
        // Compares first, so a state that already matches makes no policy call. After a blocked
        // read, only a request for true goes through.
        if (isInternalEncrypted() != encryption) {
            policy.setInternalStorageEncryption(encryption);
        }
    }

    @Override
    public void setExternalEncryption(final boolean encryption) {
        if (isExternalEncrypted() != encryption) {
            policy.setExternalStorageEncryption(encryption);
        }
    }
}
