package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 1 and 2: storage encryption through the MiscPolicy.
 */
@Id("encryption")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21})
public class SamsungMdm1EncryptionModule extends EncryptionModule {

	@Override
	protected Class<? extends StorageEncryptionProcessor> getProcessorClass() {
		// This module shares the processor with the MDM 3 module. Only the manager differs,
		// selected by the MDM1, MDM2 and MDM21 features.
		return SamsungStorageEncryptionProcessor.class;
	}

	@Override
	protected Class<? extends EncryptionManager> getManagerClass() {
		return MdmV1EncryptionManager.class;
	}
}
