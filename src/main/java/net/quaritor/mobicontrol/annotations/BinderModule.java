/*
 * Base class for Guice modules that add entries to collection binders shared by all modules, such
 * as script commands, policy checkers and VPN readers. The binders are not created here. A
 * ModuleConfigurator such as MultiBinderConfigurator injects them through the setters before the
 * module is installed, so a subclass's configure() can call the getters and add its entries to
 * maps and sets that every module shares.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.at.commands.ApplyHandler;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.policy.PolicyChecker;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.snapshot2.SnapshotItem;
import net.quaritor.mobicontrol.vpn.VpnKey;
import net.quaritor.mobicontrol.vpn.VpnProfileManager;
import net.quaritor.mobicontrol.vpn.config.ClientConfigReader;
import net.quaritor.mobicontrol.vpn.config.ProtocolReader;

/**
 * Getters return null until a configurator has called the matching setter, so subclasses must not
 * read them before installation.
 */
public abstract class BinderModule extends AbstractModule {
    private MapBinder<String, Command> scriptCommandBinder;

    private MapBinder<String, ApplyHandler> applyCommandBinder;

    private MapBinder<Integer, IncomingMessageHandler> messageHandlerBinder;

    private Multibinder<PolicyChecker> policyCheckerBinder;

    /**
     * Wraps the class-keyed map of policy providers instead of exposing a MapBinder directly.
     */
    private ServiceBinder policyProviderBinder;

    private MapBinder<String, SnapshotItem> snapshotItemBinder;

    /**
     * The three VPN binders have public setters and are not filled by MultiBinderConfigurator, so
     * they stay null unless other code sets them.
     */
    private MapBinder<VpnKey, VpnProfileManager> vpnPolicyManagerBinder;

    private MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder;

    private MapBinder<String, ProtocolReader> vpnProtocolSettingsReaderBinder;

    public MapBinder<String, Command> getScriptCommandBinder() {
        return this.scriptCommandBinder;
    }

    /**
     * Package-private, so only configurators in this package can hand out the shared binder.
     */
    void setScriptCommandBinder(MapBinder<String, Command> scriptCommandBinder) {
        this.scriptCommandBinder = scriptCommandBinder;
    }

    public MapBinder<String, ApplyHandler> getApplyCommandBinder() {
        return this.applyCommandBinder;
    }

    void setApplyCommandBinder(MapBinder<String, ApplyHandler> applyCommandBinder) {
        this.applyCommandBinder = applyCommandBinder;
    }

    public MapBinder<Integer, IncomingMessageHandler> getMessageHandlerBinder() {
        return this.messageHandlerBinder;
    }

    void setMessageHandlerBinder(MapBinder<Integer, IncomingMessageHandler> messageHandlerBinder) {
        this.messageHandlerBinder = messageHandlerBinder;
    }

    public Multibinder<PolicyChecker> getPolicyCheckerBinder() {
        return this.policyCheckerBinder;
    }

    void setPolicyCheckerBinder(Multibinder<PolicyChecker> policyCheckerBinder) {
        this.policyCheckerBinder = policyCheckerBinder;
    }

    public MapBinder<String, SnapshotItem> getSnapshotItemBinder() {
        return snapshotItemBinder;
    }

    void setSnapshotItemBinder(MapBinder<String, SnapshotItem> snapshotItemBinder) {
        this.snapshotItemBinder = snapshotItemBinder;
    }

    public ServiceBinder getPolicyProviderBinder() {
        return policyProviderBinder;
    }

    void setPolicyProviderBinder(ServiceBinder policyProviderBinder) {
        this.policyProviderBinder = policyProviderBinder;
    }

    public MapBinder<VpnKey, VpnProfileManager> getVpnPolicyManagerBinder() {
        return vpnPolicyManagerBinder;
    }

    /**
     * Public setter, unlike the six package-private ones above, so code outside this package can
     * supply the VPN binder.
     */
    public void setVpnPolicyManagerBinder(MapBinder<VpnKey, VpnProfileManager> vpnPolicyManagerBinder) {
        this.vpnPolicyManagerBinder = vpnPolicyManagerBinder;
    }

    public MapBinder<String, ClientConfigReader> getVpnClientSettingsReaderBinder() {
        return vpnClientSettingsReaderBinder;
    }

    public void setVpnClientSettingsReaderBinder(
            MapBinder<String, ClientConfigReader> vpnClientSettingsReaderBinder)
    {
        this.vpnClientSettingsReaderBinder = vpnClientSettingsReaderBinder;
    }

    public MapBinder<String, ProtocolReader> getVpnProtocolSettingsReaderBinder() {
        return vpnProtocolSettingsReaderBinder;
    }

    public void setVpnProtocolSettingsReaderBinder(
            MapBinder<String, ProtocolReader> vpnProtocolSettingsReaderBinder)
    {
        this.vpnProtocolSettingsReaderBinder = vpnProtocolSettingsReaderBinder;
    }

}
