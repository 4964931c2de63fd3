package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * "Plus" 3.0 and later: the silent activation also refreshes an admin whose policies are not all
 * granted.
 */
@Features(features = {KnownMdm.ENTERPRISE_30, KnownMdm.ENTERPRISE_40, KnownMdm.ENTERPRISE_41})
@Id("mdm-admin")
public class Plus30AdminModule extends Plus22AdminModule {

    @Override
    protected void bindAdministrationManager() {
        // Only the manager differs. The eager lifecycle listener is still bound by the inherited
        // configure.
        bind(MdmDeviceAdministrationManager.class).to(Plus30DeviceAdministrationManager.class).in(Singleton.class);
    }
}
