package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.annotations.Id;

/**
 * Storage encryption through the DevicePolicyManager (internal storage only).
 */
@Id("encryption")
public class GenericEncryptionModule extends EncryptionModule {

	@Override
	protected Class<? extends StorageEncryptionProcessor> getProcessorClass() {
		// Unlike the vendor modules sharing the "encryption" id, this module carries no @Bindings
		// or @Features.
		return EnterpriseMdm30StorageEncryptionProcessor.class;
	}

	@Override
	protected Class<? extends EncryptionManager> getManagerClass() {
		return EnterpriseMdm30EncryptionManager.class;
	}
}
