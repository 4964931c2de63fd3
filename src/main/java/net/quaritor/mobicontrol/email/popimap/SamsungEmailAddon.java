package net.quaritor.mobicontrol.email.popimap;

import android.app.enterprise.EmailAccountPolicy;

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

    protected void configureEmailAccountPolicy() {
        getPolicyProviderBinder().addBinding(EmailAccountPolicy.class)
                .bindInstance(InjectedPolicyProvider.of(EmailAccountPolicy.class));
    }

    protected void configureOptionalBindings() {
        // Do not configure anything by default
    }
}
