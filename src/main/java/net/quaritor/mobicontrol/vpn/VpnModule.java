package net.quaritor.mobicontrol.vpn;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.vpn.config.ClientConfigReader;
import net.quaritor.mobicontrol.vpn.config.DefaultProtocolReader;
import net.quaritor.mobicontrol.vpn.config.EncryptionReader;
import net.quaritor.mobicontrol.vpn.config.IpsecAuthReader;
import net.quaritor.mobicontrol.vpn.config.IpsecIdentifierReader;
import net.quaritor.mobicontrol.vpn.config.NoOpProtocolReader;
import net.quaritor.mobicontrol.vpn.config.ProtocolReader;
import net.quaritor.mobicontrol.vpn.config.RoutesDnsReader;

/**
 * VPN profiles: "apply vpn" runs the processor, which also retries on the unlock topics and wipes
 * on agentWipe. The readers are keyed by the "Client" and "Type" codes of the section, and the
 * profile managers by VpnKey (client code, auth identifier: L2TP "L", PPTP "P", IPsec XAuth PSK
 * "X", IPsec XAuth RSA "Y", IPsec hybrid RSA "Z"). Vendor modules add the managers.
 */
abstract class VpnModule extends BaseVpnBinders {

    /**
     * The three MapBinders are created and stored first because every addBinding below, and
     * bindProfileManagers, reads them back through the getters.
     */
    @Override
    protected void configure() {
        setVpnPolicyManagerBinder(MapBinder.newMapBinder(binder(), VpnKey.class, VpnProfileManager.class));
        setVpnClientSettingsReaderBinder(MapBinder.newMapBinder(binder(), String.class, ClientConfigReader.class));
        setVpnProtocolSettingsReaderBinder(MapBinder.newMapBinder(binder(), String.class, ProtocolReader.class));

        getApplyCommandBinder().addBinding(VpnSettingsBase.vpnKey).to(VpnSettingsBase.class);
        bind(Policy.class).annotatedWith(VpnBinding.class).to(VpnSettingsProcessor.class);
        // Eager, so the processor is built with the injector rather than on the first "apply vpn".
        // The unlock retry and agentWipe handling described above depend on it existing.
        bind(VpnSettingsProcessor.class).asEagerSingleton();

        // This is the only client reader, and addManager keys every manager under this same client
        // code.
        getVpnClientSettingsReaderBinder().addBinding(RoutesDnsReader.typeCode).to(RoutesDnsReader.class).in(Singleton.class);

        // Readers use the same Type codes that vendor modules pass to addManager as auth
        // identifiers, so each manager has a matching reader.
        getVpnProtocolSettingsReaderBinder().addBinding(PptpSettings.TYPE).to(EncryptionReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding(L2tpSettings.TYPE).to(IpsecAuthReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding(VpnCredentials.TYPE).to(IpsecIdentifierReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding(NoOpProtocolReader.typeCode).to(NoOpProtocolReader.class).in(Singleton.class);
        getVpnProtocolSettingsReaderBinder().addBinding(DefaultProtocolReader.typeCode).to(DefaultProtocolReader.class).in(Singleton.class);

        // Called last, so vendor managers land in the binder set up above.
        bindProfileManagers();
    }

    /**
     * Subclasses call addManager once per auth identifier. Repeating an identifier fails at
     * injector creation.
     */
    protected abstract void bindProfileManagers();

    protected void addManager(final String authIdentifier, final Class<? extends VpnProfileManager> manager) {
        // The client half of the key is always RoutesDnsReader.typeCode, so managers are only
        // reachable for that client code.
        getVpnPolicyManagerBinder().addBinding(VpnKey.of(RoutesDnsReader.typeCode, authIdentifier)).to(manager).in(Singleton.class);
    }
}
