package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.EnterpriseOnly;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * On a platform-signed build the application manager can see running processes, and newly
 * installed packages are checked against the installation block list.
 */
@EnterpriseOnly
@Id("app-control")
public class EnterpriseAppManagerModule extends GenericAppManagerModule {

    @Override
    protected void configure() {
        // Keeps every generic binding. Only the application manager is swapped, and the
        // installation blocker is added.
        super.configure();
        // Not eager, so new packages are checked only after the blocker has been injected
        // somewhere.
        bind(PlusApplicationInstallationBlocker.class).in(Singleton.class);
    }

    @Override
    protected void bindApplicationManager() {
        bind(ApplicationManager.class).to(PlusApplicationManager.class).in(Singleton.class);
    }
}
