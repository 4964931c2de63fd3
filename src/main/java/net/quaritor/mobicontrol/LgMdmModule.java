/*
 * Guice module, tagged for the LG vendor, that exposes the LG MDM manager to injection.
 */
package net.quaritor.mobicontrol;

import com.google.inject.AbstractModule;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Bindings(bindings = Vendor.LG)
@Id(value = "lg-core")
public class LgMdmModule extends AbstractModule {

	@Override
	protected void configure() {
		// getInstance runs once when the module is configured, so every injection shares that one
		// object.
		bind(LGMDMManager.class).toInstance(LGMDMManager.getInstance());
	}
}
