package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.container.TargetType;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * This shares the id "browser" with Mdm401BrowserModule. It does not list SAMSUNG_MDM401: with it,
 * both modules tied on specificity and the one without the HTTP proxy could be chosen on MDM 4.0.1.
 */
@Features(features = {
        KnownMdm.SAMSUNG_MDM2,
        KnownMdm.SAMSUNG_MDM21,
        KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4}
        )
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "browser")
public class DeviceBrowserModule extends BrowserBindingModule {
    @Override
    protected void configure() {
        // This must run first so the MapBinder exists before a handler is added.
        super.configure();
        getHandlerBinder().addBinding(TargetType.Device).to(DeviceBrowserPolicyManager.class);
    }
}
