package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Application management on a device without vendor extensions: the package manager does the
 * installs, launch control goes through component states and the polling blacklist, and locks
 * have no effect.
 */
@Id("app-control")
public class GenericAppManagerModule extends BinderModule {

    @Override
    protected void configure() {
        // EnterpriseAppManagerModule overrides this hook. The other bindings below are shared.
        bindApplicationManager();
        bind(ApplicationInstallationInfoManager.class).to(DefaultInstallationInfoManager.class).in(Singleton.class);
        bind(ApplicationLockManager.class).to(PlusApplicationLockManager.class).in(Singleton.class);
        bind(ApplicationInstallationManager.class).to(PlusApplicationInstallationManager.class).in(Singleton.class);
        bind(ApplicationControlManager.class).to(PlusApplicationControlManager.class).in(Singleton.class);
        // Program control (launch disable and user-confirmed uninstall) follows the feature
        // messages once created.
        bind(GenericProgramControlProcessor.class).in(Singleton.class);
    }

    /**
     * Overridden by EnterpriseAppManagerModule to bind PlusApplicationManager instead.
     */
    protected void bindApplicationManager() {
        bind(ApplicationManager.class).to(GenericApplicationManager.class).in(Singleton.class);
    }
}
