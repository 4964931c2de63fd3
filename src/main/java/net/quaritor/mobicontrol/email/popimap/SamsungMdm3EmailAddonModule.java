/*
 * Samsung email module for the SAMSUNG_MDM3 feature level. It keeps the base policy bindings and
 * adds SamsungMdm3EmailAddon as an eager singleton, so the add-on is created when the injector is
 * built even if nothing injects it.
 */
package net.quaritor.mobicontrol.email.popimap;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Features(features = KnownMdm.SAMSUNG_MDM3)
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-email-addon")
public class SamsungMdm3EmailAddonModule extends SamsungEmailAddon {
    @Override
    protected void configureOptionalBindings() {
        bind(SamsungMdm3EmailAddon.class).asEagerSingleton();
    }
}
