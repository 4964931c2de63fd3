/*
 * Guice module, active for the Samsung vendor and the listed Samsung MDM feature levels, that
 * makes the Samsung email account policy injectable. configure first registers the policy
 * providers and the EmailAccountPolicy binding, then calls configureOptionalBindings. That method
 * is an empty hook which later-level modules override to add their own bindings.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailAccountPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.ExchangeAccountPolicy;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.container.InjectedPolicyProvider;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21})
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-email-addon")
public class SamsungEmailAddon extends BinderModule {
    @Override
    protected void configure() {
        configureEmailAccountPolicy();
        configureOptionalBindings();
    }

    // Registers injected policy providers for EmailAccountPolicy and ExchangeAccountPolicy with
    // the policy-provider binder. It also binds EmailAccountPolicy itself to a provider in
    // singleton scope, so the device manager is asked for it once per injector.
    protected void configureEmailAccountPolicy() {
        getPolicyProviderBinder().addBinding(EmailAccountPolicy.class)
                .bindInstance(InjectedPolicyProvider.of(EmailAccountPolicy.class));
        // The Exchange account services reach their policy through PolicyManager as well.
        getPolicyProviderBinder().addBinding(ExchangeAccountPolicy.class)
                .bindInstance(InjectedPolicyProvider.of(ExchangeAccountPolicy.class));
        bind(EmailAccountPolicy.class).toProvider(EmailAccountPolicyProvider.class).in(Singleton.class);
    }

    // Fetches the policy from the injected EnterpriseDeviceManager on each get; the singleton
    // scope limits this to one call.
    static class EmailAccountPolicyProvider implements Provider<EmailAccountPolicy> {
        private final EnterpriseDeviceManager enterpriseDeviceManager;

        @Inject
        EmailAccountPolicyProvider(final EnterpriseDeviceManager enterpriseDeviceManager) {
            this.enterpriseDeviceManager = enterpriseDeviceManager;
        }

        @Override
        public EmailAccountPolicy get() {
            return enterpriseDeviceManager.getEmailAccountPolicy();
        }
    }

    protected void configureOptionalBindings() {
        // Do not configure anything by default
    }
}
