package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * Silent device admin activation on a platform-signed device ("Plus" 2.2, 2.3): the lifecycle
 * listener enables the admin at startup or on request, without asking the user.
 */
@Features(features = {KnownMdm.ENTERPRISE_22, KnownMdm.ENTERPRISE_23})
@Id("mdm-admin")
public class Plus22AdminModule extends AbstractModule {

    @Override
    protected void configure() {
        // Subclasses override this to pick the administration manager. The lifecycle listener
        // binding stays the same for all of them.
        bindAdministrationManager();
        // Eager, so the listener exists from injector start and can activate the admin at startup
        // without being requested.
        bind(MdmDeviceAdminLifecycleListener.class).asEagerSingleton();
    }

    protected void bindAdministrationManager() {
        bind(MdmDeviceAdministrationManager.class).to(Plus22DeviceAdministrationManager.class).in(Singleton.class);
    }
}
