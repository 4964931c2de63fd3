/*
 * Collects modules into one Guice module so a single injector can be built from them. Each binder
 * plugin first registers its shared binders and then hands those binders to every collected module
 * before that module is installed.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class FeatureModuleAggregator extends AbstractModule {
    private final List<com.google.inject.Module> featureModules = new ArrayList<>();
    private final List<ModuleConfigurator> providers;

    public FeatureModuleAggregator(@NotNull List<ModuleConfigurator> modulePlugins) {
        this.providers = modulePlugins;
    }

    public void addModule(com.google.inject.Module module) {
        Preconditions2.checkNotNull(module, "featureModule parameter can't be null.");
        this.featureModules.add(module);
    }

    public void addModules(List<com.google.inject.Module> featureModules) {
        Preconditions2.checkNotNull(featureModules, "featureModules parameter can't be null.");
        this.featureModules.addAll(featureModules);
    }

    @Override
    protected void configure() {
        // Binders must exist before configureModules runs, because plugins pass them into modules
        // whose configure() adds entries.
        setupBinders();
        configureModules();
    }

    private void attachModule(com.google.inject.Module featureModule) {
        for (ModuleConfigurator plugin : this.providers)
            plugin.install(featureModule);
    }

    private void configureModules() {
        for (com.google.inject.Module featureModule : this.featureModules) {
            // Attaching comes before installing because installation runs the module's
            // configure(), which reads the injected binders.
            attachModule(featureModule);
            // Installed on this module's binder, so @Provides methods of the modules are bound too.
            binder().install(featureModule);
        }
    }

    private void setupBinders() {
        for (ModuleConfigurator binderPlugin : this.providers)
            binderPlugin.configure(binder());
    }
}
