package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.SecurityPolicyKeyStoreManager;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2 and later: power, wipe, lockout ({@code lock_device}, {@code unlock_device}) and
 * the credential storage through the security policy.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("device-commands")
public class SamsungMdm2DeviceCommandModule extends GenericDeviceCommandModule {

    @Override
    protected void configure() {
        // super.configure() calls the bind methods overridden below, so the power, wipe and
        // keystore bindings all come from this class.
        super.configure();
        // Singleton, so the injector holds a single DeviceLockManager.
        bind(DeviceLockManager.class).in(Singleton.class);
        // Lockout commands are registered only for MDM 2 and later. Other modules bind nothing
        // under these names.
        getScriptCommandBinder().addBinding(LockDeviceCommand.COMMAND_NAME).to(LockDeviceCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(UnlockDeviceCommand.UNLOCK_DEVICE_NAME).to(UnlockDeviceCommand.class).in(Singleton.class);
    }

    @Override
    protected void bindDeviceController() {
        bind(DeviceController.class).to(MdmV2DeviceManager.class).in(Singleton.class);
    }

    @Override
    protected void bindDeviceWipeController() {
        bind(DeviceWipeController.class).to(MdmV2DeviceWipeManager.class).in(Singleton.class);
    }

    @Override
    protected void bindKeyStoreManager() {
        bind(KeyStoreManager.class).to(SecurityPolicyKeyStoreManager.class).in(Singleton.class);
    }
}
