package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2 and later: silent admin activation through the enterprise device manager.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("mdm-admin")
public class SamsungMdmAdminModule extends Plus22AdminModule {

    @Override
    protected void bindAdministrationManager() {
        // The inherited configure still binds the eager lifecycle listener. Only the
        // administration manager is the Samsung one.
        bind(MdmDeviceAdministrationManager.class).to(SamsungMdmV2DeviceAdministrationManager.class).in(Singleton.class);
    }
}
