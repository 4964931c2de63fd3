package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.vpn.config.DefaultProtocolReader;
import net.quaritor.mobicontrol.vpn.config.NoOpProtocolReader;

/**
 * Admin VPN profiles through the Samsung VpnPolicy.
 */
@Id("vpn")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungVpnModule extends VpnModule {

    // Each auth identifier is the Type code that VpnModule also keys a protocol reader under, so a
    // manager and its reader share one code. MapBinder rejects a second addManager with the same
    // code when the injector is created.
    @Override
    protected void bindProfileManagers() {
        addManager(PptpSettings.TYPE, PptpRoutingVpnManager.class);
        addManager(L2tpSettings.TYPE, L2tpRoutingVpnManager.class);
        addManager(VpnCredentials.TYPE, IpsecXauthPskVpnManager.class);
        addManager(NoOpProtocolReader.typeCode, IpsecXauthRsaVpnManager.class);
        addManager(DefaultProtocolReader.typeCode, IpsecHybridRsaVpnManager.class);
        // Singleton scope means the policy is fetched from the EnterpriseDeviceManager once per
        // injector and shared by every manager that injects it.
        bind(VpnPolicy.class).toProvider(VpnPolicyProvider.class).in(Singleton.class);
    }

    static class VpnPolicyProvider implements Provider<VpnPolicy> {
        private final EnterpriseDeviceManager enterpriseDeviceManager;

        @Inject
        VpnPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
            this.enterpriseDeviceManager = enterpriseDeviceManager;
        }

        @Override
        public VpnPolicy get() {
            // With the singleton binding above, this runs at most once per injector.
            return enterpriseDeviceManager.getVpnPolicy();
        }
    }
}
