package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung Application manager overrides
 */
@Features({KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3})
@Bindings(Vendor.SAMSUNG)
@Id(value = "app-control")
public class SamsungAppManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        // The ApplicationManager binding is fixed here; SamsungApplicationManagerProvider is not
        // used by this module.
        bind(ApplicationManager.class).to(MdmV1ApplicationManager.class).in(Singleton.class);

        bind(ApplicationLockManager.class).to(SamsungApplicationLockManager.class).in(Singleton.class);

        bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);

        /*
         * Use premium features
         */
        bind(ApplicationInstallationManager.class).to(SamsungApplicationInstallationManager.class).in(Singleton.class);
    }
}
