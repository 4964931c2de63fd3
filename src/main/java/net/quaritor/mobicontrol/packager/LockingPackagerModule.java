package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * On devices whose vendor SDK can lock applications, unsigned APKs of a package are locked
 * against uninstallation once installed.
 */
@Bindings(bindings = {Vendor.SAMSUNG, Vendor.LG})
@Id("packager")
public class LockingPackagerModule extends PackagerModule {

    @Override
    protected void bindInstaller() {
        // Only the installer binding changes. Everything else comes from PackagerModule.configure.
        bind(PackageInstaller.class).annotatedWith(BindingQualifier.class).to(LockingPackageInstaller.class);
    }
}
