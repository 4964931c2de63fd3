package net.quaritor.mobicontrol.vpn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.vpn.config.DefaultProtocolReader;
import net.quaritor.mobicontrol.vpn.config.NoOpProtocolReader;

/**
 * VPN profiles through the LG MDM manager, which handles every profile type itself.
 */
@Id("vpn")
@Bindings(bindings = Vendor.LG)
public class LgVpnModule extends VpnModule {

    @Override
    protected void bindProfileManagers() {
        // Bound as a singleton, so every type registered below shares one manager instance.
        bind(LgVpnSettingsManager.class).in(Singleton.class);
        addManager(PptpSettings.TYPE, LgVpnSettingsManager.class);
        addManager(L2tpSettings.TYPE, LgVpnSettingsManager.class);
        addManager(VpnCredentials.TYPE, LgVpnSettingsManager.class);
        // The type codes of both protocol readers also go to the same manager, so no profile type
        // is routed elsewhere.
        addManager(NoOpProtocolReader.typeCode, LgVpnSettingsManager.class);
        addManager(DefaultProtocolReader.typeCode, LgVpnSettingsManager.class);
    }
}
