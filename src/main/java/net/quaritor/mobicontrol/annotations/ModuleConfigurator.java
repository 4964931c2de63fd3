/*
 * Contract for installing Guice modules and configuring a Guice binder.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.Binder;
import com.google.inject.Module;

public interface ModuleConfigurator {
    void install(Module module);

    void configure(Binder binder);
}
