/*
 * Guice module that wires Samsung Wi-Fi handling. WifiAccessPointManager resolves to
 * SamsungWifiManager, its ProfileConfigurator<WifiAdminProfile> to WifiAdminProfileConfigurator,
 * and WifiPolicy to the policy returned by EnterpriseDeviceManager, all as singletons. The class
 * is tagged with the id wifi, the Samsung vendor binding and four Samsung MDM features.
 */
package net.quaritor.mobicontrol.wifi;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.WifiAdminProfile;
import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;
import net.quaritor.mobicontrol.wifi.profile.WifiAdminProfileConfigurator;

@Id("wifi")
@Bindings(bindings = { Vendor.SAMSUNG })
@Features(features = { KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3, KnownMdm.SAMSUNG_MDM4 })
public class SamsungWifiModule extends WifiModule {
	
	@Override
	protected void bindAccessPointManager() {

		// SamsungWifiManager asks for the generic ProfileConfigurator<WifiAdminProfile>, so the
		// binding is made on that type.
		bind(new TypeLiteral<ProfileConfigurator<WifiAdminProfile>>() {
		}).to(WifiAdminProfileConfigurator.class).in(Singleton.class);
				
		bind(WifiAccessPointManager.class).to(SamsungWifiManager.class).in(Singleton.class);		
		// WifiPolicyProvider asks the EnterpriseDeviceManager for the policy, and the singleton
		// scope means that request is made once and the same policy is reused.
		bind(WifiPolicy.class).toProvider(WifiPolicyProvider.class).in(Singleton.class);
				
	}

	static class WifiPolicyProvider implements Provider<WifiPolicy> {
		private final EnterpriseDeviceManager enterpriseDeviceManager;

		@Inject
		WifiPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
			this.enterpriseDeviceManager = enterpriseDeviceManager;
		}

		@Override
		public WifiPolicy get() {
			return enterpriseDeviceManager.getWifiPolicy();
		}
	}
}
