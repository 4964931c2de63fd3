package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.wifi.profile.ProfileConfigurator;

/**
 * Wi-Fi profiles through the platform WifiManager: "apply WifiAp" applies the "Wifi" section and
 * the processor removes the networks on agentWipe. Vendor modules replace the manager binding.
 */
@Id("wifi")
public class WifiModule extends BinderModule {

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding(WifiSettingsCommand.NAME).to(WifiSettingsCommand.class);
        // Eager, so the processor exists before any apply and can remove networks on agentWipe.
        bind(WiFiProcessor.class).asEagerSingleton();
        // This is a hook: vendor modules override it and must bind both the configurator and the
        // access point manager themselves.
        bindAccessPointManager();
    }

    protected void bindAccessPointManager() {
        // Only injection points asking for exactly ProfileConfigurator<WifiConfiguration> receive
        // this configurator.
        bind(new TypeLiteral<ProfileConfigurator<WifiConfiguration>>() {
        }).to(CertificateWifiConfigurator.class).in(Singleton.class);
        bind(WifiAccessPointManager.class).to(GenericWifiManager.class).in(Singleton.class);
    }
}
