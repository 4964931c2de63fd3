/*
 * Guice module for the Samsung MDM4 and MDM401 features: runs the whole MDM2 and MDM3 configure
 * chain, then binds the EnterpriseLicenseManager for the context.
 */
package net.quaritor.mobicontrol;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

@Features(features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "samsung-core")
public class SamsungMdm4Module extends SamsungMdm3Module {
    public SamsungMdm4Module(@NotNull Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        // Must run first so the inherited bindings exist. No parent binds
        // EnterpriseLicenseManager, which keeps Guice from seeing a duplicate key.
        super.configure();

        bind(EnterpriseLicenseManager.class).toInstance(EnterpriseLicenseManager.getInstance(getContext()));
    }
}
