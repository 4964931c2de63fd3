package net.quaritor.mobicontrol.mdmconfig;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Samsung devices report the enterprise SDK version.
 */
@Id("mdmconfig")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class SamsungMdmConfigModule extends MdmConfigModule {

    // Binds the Samsung provider in place of the base default. The script command binding still
    // comes from the base configure.
    @Override
    protected void bindVersionProvider() {
        bind(MdmVersionProvider.class).to(SamsungMdmVersionService.class).in(Singleton.class);
    }
}
