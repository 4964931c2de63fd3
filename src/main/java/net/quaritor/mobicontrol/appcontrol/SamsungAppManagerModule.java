/*
 * Binds the application management interfaces to their Samsung implementations for the listed
 * Samsung MDM features, each as a singleton, and registers the home shortcut script command.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung Application manager overrides
 */
@Features(features = {KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3})
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "app-control")
public class SamsungAppManagerModule extends BinderModule {

    @Override
    protected void configure() {
        // ApplicationManager is bound directly to MdmV1ApplicationManager here, not through a
        // provider that picks an implementation at runtime.
        bind(ApplicationManager.class).to(MdmV1ApplicationManager.class).in(Singleton.class);

        bind(ApplicationLockManager.class).to(SamsungApplicationLockManager.class).in(Singleton.class);

        bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);

        /*
         * Use premium features
         */
        bind(ApplicationInstallationManager.class).to(SamsungApplicationInstallationManager.class).in(Singleton.class);

        bind(ApplicationControlManager.class).to(SamsungMdmV1ApplicationControlManager.class).in(Singleton.class);
        bind(HomeShortcutManager.class).to(SamsungV3HomeShortcutManager.class).in(Singleton.class);
        // The whitelist manager is the MDM 2.1 implementation, even though this module also lists
        // the MDM 1, 2 and 3 features.
        bind(BaseApplicationWhitelistManager.class).to(Mdm21ApplicationWhitelistManager.class).in(Singleton.class);
        // The whitelist follows its feature and package messages once created.
        bind(ApplicationWhitelistProcessor.class).in(Singleton.class);
        // Adds HomeShortcutCommand to the script command map under its NAME key, so all lookups
        // share one instance.
        getScriptCommandBinder().addBinding(HomeShortcutCommand.NAME).to(HomeShortcutCommand.class).in(Singleton.class);
    }
}
