package net.quaritor.mobicontrol.wifi;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.wifi.profile.LgProfileConfigurator;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

/**
 * LG devices configure Wi-Fi networks through the LG MDM manager.
 */
@Id("wifi")
@Bindings(bindings = { Vendor.LG })
public class LgWifiModule extends WifiModule {
	// Replaces both default bindings, so LG builds get no configurator typed on the platform
	// WifiConfiguration.
	@Override
	protected void bindAccessPointManager() {
		// The anonymous TypeLiteral subclass keeps the LGMDMWifiConfiguration type argument, which
		// a plain class literal would erase.
		bind(new TypeLiteral<ProfileConfigurator<LGMDMWifiConfiguration>>() {
		}).to(LgProfileConfigurator.class).in(Singleton.class);
		bind(WifiAccessPointManager.class).to(LgWifiManager.class).in(Singleton.class);
	}
}
