/*
 * EncryptionManager built on Android's DevicePolicyManager storage encryption API, acting for the
 * injected admin component. It handles internal storage only: external queries return false and
 * external changes always throw. Internal support also depends on the injected enabled flag.
 * setInternalEncryption checks the current encryption status before asking DevicePolicyManager for
 * the change.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class EnterpriseMdm30EncryptionManager implements EncryptionManager {

    private final Logger logger;
    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * When false, isInternalSupported and therefore isInternalEncrypted report false whatever the
     * device status is.
     */
    private final boolean enabled;

    @Inject
    public EnterpriseMdm30EncryptionManager(final DevicePolicyManager dpm,
                                            @Admin ComponentName admin,
                                            @EncryptionEnabled Boolean enabled,
                                            final Logger logger) {

        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.logger = logger;
        this.adminComponent = admin;
        this.devicePolicyManager = dpm;
        // Auto-unboxing the injected Boolean means a null value throws NullPointerException at
        // this point.
        this.enabled = enabled;

        logger.debug("EnterpriseMdm30EncryptionManager started..");
    }

    @Override
    public boolean isInternalEncrypted() {
        // Encrypted only when supported and the status is ACTIVE; a status of ACTIVATING counts as
        // not encrypted.
        return isInternalSupported() && devicePolicyManager.getStorageEncryptionStatus()
                == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
    }

    @Override
    public boolean isExternalEncrypted() {
        return false;
    }

    @Override
    public boolean isInternalSupported() {
        return enabled && devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    @Override
    public boolean isExternalSupported() {
        return false;
    }


    @Override
    public void setInternalEncryption(boolean isEncrypt) throws EncryptionException {

        // The status is read once and both checks use that reading: decrypt is refused unless
        // ACTIVE, encrypt is refused while ACTIVE or ACTIVATING, so e.g. INACTIVE allows encrypt
        // but not decrypt.
        final int state = devicePolicyManager.getStorageEncryptionStatus();

        if (!isEncrypt && state != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
            throw new EncryptionException(new IllegalStateException("Decryption is requested when encryption state is not active"));
        }
        if (isEncrypt &&
                (state == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                        || state == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING)) {
            throw new EncryptionException(new IllegalStateException("Encryption is requested when encryption state is active"));
        }

        ComponentName admin = adminComponent;

        // The admin component identifies which device admin the request is made for; the returned
        // status is only logged, and no exception is raised from it.
        int result = devicePolicyManager.setStorageEncryption(admin, isEncrypt);
        logger.debugFormat("[DPM] setStorageEncryption {isEncrypt=%s}, result=%s", isEncrypt, result);
    }

    @Override
    public void setExternalEncryption(boolean isEncrypt) throws EncryptionException {
        throw new EncryptionException("Managed Encryption/Decryption on this device is not supported");
    }
}
