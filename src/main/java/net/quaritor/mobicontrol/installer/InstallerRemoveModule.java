/*
 * Binds installer handling for the generic vendor. BaseUninstallInstaller resolves to
 * DeviceAdminUninstallInstaller, and both it and HideInstallerAgent are singletons, so each
 * listener exists once per injector.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Binds the installer removal implementation for generic vendors.
 */
@Bindings(
        bindings = Vendor.GENERIC
)
@Id(
        value = "installer-remove"
)
public class InstallerRemoveModule extends BinderModule {

    @Override
    protected void configure() {
        bind(BaseUninstallInstaller.class).to(DeviceAdminUninstallInstaller.class).in(Singleton.class);
        bind(HideInstallerAgent.class).in(Singleton.class);
    }

}
