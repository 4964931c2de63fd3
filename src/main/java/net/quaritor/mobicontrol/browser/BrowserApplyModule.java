/*
 * Guice module that registers BrowserCommand in the apply-command binder under its NAME, as a
 * singleton, for the Samsung vendor and the MDM feature levels listed in its annotations.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Features(features = {
        KnownMdm.SAMSUNG_MDM2,
        KnownMdm.SAMSUNG_MDM21,
        KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4,
        KnownMdm.SAMSUNG_MDM401,
        KnownMdm.SAMSUNG_KNOX1})
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "browser-apply")
public class BrowserApplyModule extends BinderModule {

    @Override
    protected void configure() {
        // Singleton scope means every lookup of the "Browser" apply command gets the same
        // BrowserCommand instance, and so the same injected browser Policy.
        getApplyCommandBinder()
                .addBinding(BrowserCommand.NAME)
                .to(BrowserCommand.class)
                .in(Singleton.class);
    }

}
