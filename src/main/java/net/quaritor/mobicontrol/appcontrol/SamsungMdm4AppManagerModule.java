/*
 * Guice module annotated for the SAMSUNG_MDM4 and SAMSUNG_MDM401 features and the SAMSUNG vendor,
 * with id app-control. It binds the application control interfaces to Samsung-specific
 * implementations, providers or shared defaults, each in singleton scope, and registers the home
 * shortcut script command.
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
 * Binding for Samsung Mdm API 4 and above.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "app-control")
public class SamsungMdm4AppManagerModule extends BinderModule {
    @Override
    protected void configure() {
        // The application and installation managers are bound to providers, so the concrete class
        // is chosen when first requested. The installation provider picks by system signature.
        bind(ApplicationManager.class)
                .toProvider(SamsungApplicationManagerProvider.class)
                .in(Singleton.class);
        bind(ApplicationInstallationManager.class)
                .toProvider(SumsungApplicationInstallationManagerProvider.class)
                .in(Singleton.class);
        bind(ApplicationLockManager.class)
                .to(SamsungApplicationLockManager.class)
                .in(Singleton.class);
        // Installation info here uses the default implementation, not the Samsung one that queries
        // the application policy.
        bind(ApplicationInstallationInfoManager.class)
                .to(DefaultInstallationInfoManager.class)
                .in(Singleton.class);
        // The V2 control manager switches settings access through the restriction policy.
        bind(ApplicationControlManager.class)
                .to(SamsungMdmV2ApplicationControlManager.class)
                .in(Singleton.class);
        bind(HomeShortcutManager.class).to(SamsungV3HomeShortcutManager.class).in(Singleton.class);
        bind(BaseApplicationWhitelistManager.class).to(Mdm21ApplicationWhitelistManager.class).in(Singleton.class);
        // The whitelist follows its feature and package messages once created.
        bind(ApplicationWhitelistProcessor.class).in(Singleton.class);
        // Registers HomeShortcutCommand as a singleton under its NAME key in the script command
        // binding set.
        getScriptCommandBinder().addBinding(HomeShortcutCommand.NAME).to(HomeShortcutCommand.class).in(Singleton.class);
    }
}
