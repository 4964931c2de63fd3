/*
 * Guice module that binds the configuration writer and agent configuration passed to its
 * constructor as instance bindings, so injection hands out exactly those objects.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.ConfigurationWriter;

import org.jetbrains.annotations.NotNull;

public class DependencyModule extends AbstractModule {

    private final ConfigurationWriter deviceConfig;
    private final AgentConfiguration deviceInfo;

    public DependencyModule(@NotNull final ConfigurationWriter deviceConfig, @NotNull final AgentConfiguration deviceInfo) {
        this.deviceConfig = deviceConfig;
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected void configure() {
        // Guice reports an error for a null instance binding, so both constructor arguments must
        // be non-null before the injector is built.
        bind(ConfigurationWriter.class).toInstance(deviceConfig);
        bind(AgentConfiguration.class).toInstance(deviceInfo);
    }
}
