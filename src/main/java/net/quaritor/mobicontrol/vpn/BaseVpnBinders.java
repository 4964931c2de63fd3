/*
 * Stores the three Guice MapBinders that BinderModule exposes through getters and setters. These
 * map VpnKey to VpnProfileManager, and String to client config readers and to protocol readers.
 * The setters must run before any getter, because the fields start null and nothing here creates
 * the binders. The class is abstract and package-private, so only concrete modules in this package
 * use it.
 */
package net.quaritor.mobicontrol.vpn;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.vpn.config.ClientConfigReader;
import net.quaritor.mobicontrol.vpn.config.ProtocolReader;

abstract class BaseVpnBinders extends BinderModule {

    /**
     * Null until setVpnPolicyManagerBinder is called; later calls replace the stored binder.
     */
    private MapBinder<VpnKey, VpnProfileManager> vpnPolicyManagerBinder;
    private MapBinder<String, ClientConfigReader> clientSettingsReaderBinder;
    private MapBinder<String, ProtocolReader> protocolSettingsReaderBinder;

    @Override
    public MapBinder<VpnKey, VpnProfileManager> getVpnPolicyManagerBinder() {
        return vpnPolicyManagerBinder;
    }

    @Override
    public void setVpnPolicyManagerBinder(MapBinder<VpnKey, VpnProfileManager> vpnPolicyManagerBinder) {
        this.vpnPolicyManagerBinder = vpnPolicyManagerBinder;
    }

    @Override
    public MapBinder<String, ClientConfigReader> getVpnClientSettingsReaderBinder() {
        return clientSettingsReaderBinder;
    }

    @Override
    public void setVpnClientSettingsReaderBinder(MapBinder<String, ClientConfigReader> clientSettingsReaderBinder) {
        this.clientSettingsReaderBinder = clientSettingsReaderBinder;
    }

    @Override
    public MapBinder<String, ProtocolReader> getVpnProtocolSettingsReaderBinder() {
        return protocolSettingsReaderBinder;
    }

    @Override
    public void setVpnProtocolSettingsReaderBinder(MapBinder<String, ProtocolReader> mapBinder) {
        this.protocolSettingsReaderBinder = mapBinder;
    }
}
