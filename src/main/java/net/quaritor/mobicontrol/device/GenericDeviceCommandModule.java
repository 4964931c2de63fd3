package net.quaritor.mobicontrol.device;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.UnsupportedKeyStoreManager;
import net.quaritor.mobicontrol.device.security.keystore.KeyStoreCommand;

/**
 * Device commands of a plain Android device: power and wipe through the platform API.
 */
@Id("device-commands")
public class GenericDeviceCommandModule extends DeviceCommandModule {

    @Override
    protected void configure() {
        // Base bindings come first. Each of the three bind methods below is overridden by vendor
        // modules to swap a single implementation.
        super.configure();
        bindDeviceController();
        bindDeviceWipeController();
        bindKeyStoreManager();
        // The keystore script command is registered for every vendor. What it can do depends on
        // the KeyStoreManager bound.
        getScriptCommandBinder().addBinding(KeyStoreCommand.KEYSTORE_NAME).to(KeyStoreCommand.class).in(Singleton.class);
    }

    /**
     * Lock, reboot and shut down.
     */
    protected void bindDeviceController() {
        bind(DeviceController.class).to(DefaultDeviceManager.class).in(Singleton.class);
    }

    /**
     * Device and storage wipe.
     */
    protected void bindDeviceWipeController() {
        bind(DeviceWipeController.class).to(StorageWipeManager.class).in(Singleton.class);
    }

    /**
     * On a plain device, credential storage is unsupported. The LG and Samsung MDM 2 modules
     * override this.
     */
    protected void bindKeyStoreManager() {
        bind(KeyStoreManager.class).to(UnsupportedKeyStoreManager.class).in(Singleton.class);
    }
}
