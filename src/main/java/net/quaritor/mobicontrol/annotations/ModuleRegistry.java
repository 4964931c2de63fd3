/*
 * Collects module classes keyed by the configuration read from their annotations and refuses a
 * second class whose configuration equals one already registered.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ModuleRegistry {

    /**
     * Lookups rest on ModuleConfiguration's equals and hashCode, which ignore the module class.
     */
    private final Map<ModuleConfiguration, Class<? extends AbstractModule>> registeredModules;
    private final ConfigurationReader configurationReader;

    public ModuleRegistry(final ConfigurationReader configurationReader) {
        this.registeredModules = new HashMap<ModuleConfiguration, Class<? extends AbstractModule>>();

        Preconditions2.checkNotNull(configurationReader, "configurationReader parameter can't be null.");
        this.configurationReader = configurationReader;
    }

    public void register(final Class<? extends AbstractModule> moduleClass) {
        Preconditions2.checkNotNull(moduleClass, "moduleClass parameter can't be null.");

        ModuleConfiguration configuration = configurationReader.readConfiguration(moduleClass);

        // The duplicate check runs before put, so a rejected class leaves the registry unchanged.
        Preconditions2.checkArgument(!registeredModules.containsKey(configuration), "Module with exact configuration already registered.");

        registeredModules.put(configuration, moduleClass);
    }

    public Map<ModuleConfiguration, Class<? extends AbstractModule>> getRegisteredModules() {
        // Callers get a read-only view that still reflects later register calls.
        return Collections.unmodifiableMap(registeredModules);
    }

}
