/*
 * Guice module for Urovo devices that uses the generic Android path. The WifiConfiguration mapper
 * is DefaultWifiConfigurator, the access point manager is SupportedWifiManager, and Policy is
 * WiFiProcessor, each as a singleton.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

@Id("wifi")
@Bindings(bindings = { Vendor.UROVO })
public class UrovoWifiModule extends WifiModule {
	@Override
	protected void bindAccessPointManager() {

		bind(new TypeLiteral<ProfileConfigurator<WifiConfiguration>>() {
		}).to(DefaultWifiConfigurator.class).in(Singleton.class);
				
		bind(WifiAccessPointManager.class).to(SupportedWifiManager.class).in(Singleton.class);
		// WiFiProcessor receives the WifiAccessPointManager bound above through its injected
		// constructor.
		bind(Policy.class).to(WiFiProcessor.class).in(Singleton.class);		

	}
}
