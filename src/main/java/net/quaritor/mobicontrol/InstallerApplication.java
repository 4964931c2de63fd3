/*
 * Builds the installer's process state for BaseApplication: a fresh bootstrapper, an injector
 * provider made from this application and a Handler, and a strict-mode configurator chosen for the
 * running SDK level.
 */
package net.quaritor.mobicontrol;

import android.os.Build;
import android.os.Handler;

import net.quaritor.mobicontrol.startup.InjectorBootstrapper;
import net.quaritor.mobicontrol.startup.StrictModeConfigurator;
import net.quaritor.mobicontrol.startup.StrictModeFactory;

public class InstallerApplication extends BaseApplication {
    @Override
    protected ApplicationStateWrapper createStateWrapper() {
        InjectorBootstrapper bootstrapper = InjectorBootstrapper.create();
        // new Handler() binds to the calling thread's looper. Since this method runs from
        // Application.onCreate, that looper is the main thread's.
        InstallerInjectorProvider adapter = new InstallerInjectorProvider(this, new Handler());
        StrictModeConfigurator strictModeConfigurator = StrictModeFactory.create(this, Build.VERSION.SDK_INT);
        return new ApplicationStateWrapper(this, bootstrapper, adapter, strictModeConfigurator);
    }

}
