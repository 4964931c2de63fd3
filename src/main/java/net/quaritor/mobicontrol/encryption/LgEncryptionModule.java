package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * LG: both storages through the LG MDM encryption policy flag.
 */
@Id("encryption")
@Bindings(bindings = Vendor.LG)
public class LgEncryptionModule extends EncryptionModule {

	@Override
	protected Class<? extends StorageEncryptionProcessor> getProcessorClass() {
		// The processor is the default one; everything LG-specific lives in LgEncryptionManager.
		return DefaultEncryptionProcessor.class;
	}

	@Override
	protected Class<? extends EncryptionManager> getManagerClass() {
		return LgEncryptionManager.class;
	}
}
