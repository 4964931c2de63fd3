package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;
import net.quaritor.mobicontrol.wifi.profile.WifiAdminProfileConfigurator;

/**
 * The Samsung profile configurator and manager are bound only for the listed Samsung MDM feature
 * levels. Both are singletons.
 */
@Id("wifi")
@Bindings(bindings = { Vendor.SAMSUNG })
@Features(features = { KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3, KnownMdm.SAMSUNG_MDM4 })
public class SamsungWifiModule extends AbstractModule {
	
	@Override
	protected void configure() {																	

		// The raw ProfileConfigurator binding serves the generic injection point
		// ProfileConfigurator<WifiAdminProfile> that SamsungWifiManager asks for.
		bind(ProfileConfigurator.class).to(WifiAdminProfileConfigurator.class).in(Singleton.class);
				
		bind(WifiAccessPointManager.class).to(SamsungWifiManager.class).in(Singleton.class);		
				
	}
}
