package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.LgKeyStoreManager;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * LG: wipe and the credential storage through the LG MDM manager.
 */
@Bindings(bindings = Vendor.LG)
@Id("device-commands")
public class LgDeviceCommandModule extends GenericDeviceCommandModule {

    /**
     * Only wipe and the keystore change here. The device controller stays the generic
     * DefaultDeviceManager.
     */
    @Override
    protected void bindDeviceWipeController() {
        bind(DeviceWipeController.class).to(LgDeviceWipeManager.class).in(Singleton.class);
    }

    @Override
    protected void bindKeyStoreManager() {
        bind(KeyStoreManager.class).to(LgKeyStoreManager.class).in(Singleton.class);
    }
}
