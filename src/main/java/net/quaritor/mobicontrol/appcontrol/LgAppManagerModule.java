/*
 * Guice module for the LG vendor that binds the app-control interfaces to their LG
 * implementations, with installation info using the default manager, each as a singleton so every
 * injection point shares one instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;

@Bindings(bindings = Vendor.LG)
@Id("app-control")
public class LgAppManagerModule extends AbstractModule {

	@Override
	protected void configure() {
	    bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);
	    bind(ApplicationManager.class).to(LgMdmApplicationManager.class).in(Singleton.class);
	    bind(ApplicationLockManager.class).to(LgApplicationLockManager.class).in(Singleton.class);
		bind(ApplicationInstallationManager.class).to(LgApplicationInstallationManager.class).in(Singleton.class);
		bind(ApplicationControlManager.class).to(LgApplicationControlManager.class).in(Singleton.class);
	}
}
