package net.quaritor.mobicontrol.firewall;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.container.InjectedPolicyProvider;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Firewall rules and proxy through the Samsung FirewallPolicy: "apply Firewall",
 * "setfirewallproxy" and "setfirewallproxystate". The processor reaches the manager through
 * PolicyManager, so the manager is registered there too.
 */
@Id("firewall")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungFirewallModule extends BinderModule {

    @Override
    protected void configure() {
        // The apply section has no singleton scope, unlike the two script commands, so each lookup
        // builds a new FirewallSection.
        getApplyCommandBinder().addBinding(FirewallSection.SECTION).to(FirewallSection.class);
        getScriptCommandBinder().addBinding(FirewallProxyCommand.COMMAND_NAME).to(FirewallProxyCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(FirewallProxyStateCommand.COMMAND_NAME).to(FirewallProxyStateCommand.class).in(Singleton.class);

        bind(Policy.class).annotatedWith(FirewallBinding.class).to(FirewallSettingsProcessor.class);
        // Scoped on its own so that the annotated Policy binding and direct injection share one
        // processor.
        bind(FirewallSettingsProcessor.class).in(Singleton.class);
        bind(FirewallManager.class).to(SamsungFirewallManager.class).in(Singleton.class);
        // Registered with the policy provider binder as well, so a lookup by FirewallManager
        // reaches the manager bound just above.
        getPolicyProviderBinder().addBinding(FirewallManager.class).bindInstance(InjectedPolicyProvider.of(FirewallManager.class));
    }
}
