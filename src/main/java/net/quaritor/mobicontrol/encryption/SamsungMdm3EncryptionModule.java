package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 3 and later: storage encryption through the SecurityPolicy.
 */
@Id("encryption")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM3, KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungMdm3EncryptionModule extends EncryptionModule {

	@Override
	protected Class<? extends StorageEncryptionProcessor> getProcessorClass() {
		return SamsungStorageEncryptionProcessor.class;
	}

	@Override
	protected Class<? extends EncryptionManager> getManagerClass() {
		// This module shares the processor with the MDM 1 module. Only the manager differs,
		// selected by the MDM3, MDM4 and MDM401 features.
		return MdmV3EncryptionManager.class;
	}
}
