package net.quaritor.mobicontrol.wifi;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

@Id("wifi")
@Bindings(bindings = { Vendor.UROVO })
public class UrovoWifiModule extends AbstractModule {
	@Override
	protected void configure() {																	

		// On Urovo devices the default configurator backs the generic SupportedWifiManager, and
		// WiFiProcessor is also bound as the Wi-Fi policy.
		bind(ProfileConfigurator.class).to(DefaultWifiConfigurator.class).in(Singleton.class);
				
		bind(WifiAccessPointManager.class).to(SupportedWifiManager.class).in(Singleton.class);
		bind(Policy.class).to(WiFiProcessor.class).in(Singleton.class);		

	}
}
