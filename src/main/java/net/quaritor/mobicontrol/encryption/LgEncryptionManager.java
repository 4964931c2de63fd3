/*
 * EncryptionManager for LG's MDM API, which keeps internal and external encryption as one combined
 * policy value per admin component. The read methods turn that value into two flags. Each setter
 * recomputes the combined value from the requested flag and the other storage's current flag, so
 * the other storage keeps its state.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Encryption manager implementation for LG platform.
 */
public class LgEncryptionManager implements EncryptionManager {

	private static final String LOG_TAG = "LG_MDM_EM";
	private final LGMDMManager lgMdmManager;
	private final ComponentName deviceAdmin;

	private final Logger logger;

	@Inject
	public LgEncryptionManager(final LGMDMManager lgMdmManager, @Admin ComponentName deviceAdmin, final Logger logger) {

		Preconditions2.checkNotNull(lgMdmManager, "lgMdmManager parameter can't be null.");
		Preconditions2.checkNotNull(deviceAdmin, "deviceAdmin parameter can't be null.");

		this.lgMdmManager = lgMdmManager;
		this.deviceAdmin = deviceAdmin;
		this.logger = logger;
	}

	public LGMDMManager getLgMdmManager() {
		return this.lgMdmManager;
	}

	public ComponentName getDeviceAdmin() {
		return this.deviceAdmin;
	}

	// Encryption policy values: 1 = internal, 2 = external, 3 = both, 4 = none
	@Override
	public boolean isInternalEncrypted() {
		return lgMdmManager.getEncryptionPolicy(deviceAdmin) == 1 ||
				lgMdmManager.getEncryptionPolicy(deviceAdmin) == 3;
	}

	@Override
	public boolean isExternalEncrypted() {
		return lgMdmManager.getEncryptionPolicy(deviceAdmin) == 2 ||
				lgMdmManager.getEncryptionPolicy(deviceAdmin) == 3;
	}

	@Override
	public boolean isInternalSupported() {
		// Both storages are always reported supported, so checkEncryptionSupported in the
		// processor raises no exception with this backend.
		return true;
	}

	@Override
	public boolean isExternalSupported() {
		return true;
	}

	@Override
	public void setInternalEncryption(boolean isEncrypt) {
		// Nothing is written when the state already matches; e.g. with external encrypted (policy
		// 2), encrypting internal gives 3, and turning internal off from 3 gives 2.
		if (isInternalEncrypted() != isEncrypt) {
			int encryptType;
			if (isEncrypt) {
				encryptType = isExternalEncrypted() ? 3 : 1;
			}
			else {
				encryptType = isExternalEncrypted() ? 2 : 4;
			}
			logger.infoFormat("[%s] setInternalStorageEncryption, applying policy=%s", LOG_TAG, encryptType);
			lgMdmManager.setEncryptionPolicy(deviceAdmin, encryptType);
		}
	}

	@Override
	public void setExternalEncryption(boolean isEncrypt) {
		// Mirrors setInternalEncryption; e.g. with internal encrypted (policy 1), encrypting
		// external gives 3, and turning external off when nothing else is encrypted gives 4.
		if (isExternalEncrypted() != isEncrypt) {
			int encryptType;
			if (isEncrypt) {
				encryptType = isInternalEncrypted() ? 3 : 2;
			}
			else {
				encryptType = isInternalEncrypted() ? 1 : 4;
			}
			logger.infoFormat("[%s] setExternalStorageEncryption, applying policy=%s", LOG_TAG, encryptType);
			lgMdmManager.setEncryptionPolicy(deviceAdmin, encryptType);
		}
	}
}
