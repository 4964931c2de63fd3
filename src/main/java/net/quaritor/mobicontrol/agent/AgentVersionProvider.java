/*
 * Guice provider that builds an AgentVersion that formats as 11.00.12755. Its suffix comes from
 * getVersionSuffix, which is absent unless a subclass overrides it.
 */
package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;
import com.google.inject.Provider;

import org.jetbrains.annotations.NotNull;

public abstract class AgentVersionProvider implements Provider {

    @NotNull
    public AgentVersion createVersion() {
        return new AgentVersion(12755, 11, 0, getVersionSuffix());
    }

    protected Optional<String> getVersionSuffix() {
        return Optional.absent();
    }

    @Override
    public Object get() {
        return createVersion();
    }

}
