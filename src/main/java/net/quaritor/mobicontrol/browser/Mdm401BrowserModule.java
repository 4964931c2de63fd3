/*
 * Browser module for the MDM 4.0.1 feature level that binds the Device target to
 * HttpProxyBrowserPolicyManager, so proxy settings are applied on that level.
 */
package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.container.TargetType;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Features(features = KnownMdm.SAMSUNG_MDM401)
@Bindings(bindings = Vendor.SAMSUNG)
@Id(value = "browser")
public class Mdm401BrowserModule extends BrowserBindingModule {
    @Override
    protected void configure() {
        // Must run first, because it creates the map binder that getHandlerBinder returns.
        super.configure();
        getHandlerBinder().addBinding(TargetType.Device).to(HttpProxyBrowserPolicyManager.class);
    }
}
