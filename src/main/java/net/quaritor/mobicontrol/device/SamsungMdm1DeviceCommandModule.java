package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 1: power commands through the enterprise device manager.
 */
@Features(features = KnownMdm.SAMSUNG_MDM1)
@Bindings(bindings = Vendor.SAMSUNG)
@Id("device-commands")
public class SamsungMdm1DeviceCommandModule extends GenericDeviceCommandModule {

    /**
     * Only the power controller changes. Wipe and keystore stay the generic ones, so credential
     * storage is unsupported on MDM 1.
     */
    @Override
    protected void bindDeviceController() {
        bind(DeviceController.class).to(MdmV1DeviceManager.class).in(Singleton.class);
    }
}
