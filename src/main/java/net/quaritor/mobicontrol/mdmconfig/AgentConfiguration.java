/*
 * Holds one resolved API configuration together with one RC configuration as a single value.
 * AgentConfigurationLoader builds it in one call, the constructor sets both parts once, and the
 * getters only read them back.
 */
package net.quaritor.mobicontrol.mdmconfig;

import org.jetbrains.annotations.NotNull;

public class AgentConfiguration {
    private final ApiConfiguration apiConfiguration;
    private final RcConfiguration rcConfiguration;

    public AgentConfiguration(@NotNull ApiConfiguration apiConfiguration, @NotNull RcConfiguration rcConfiguration) {
        this.apiConfiguration = apiConfiguration;
        this.rcConfiguration = rcConfiguration;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public RcConfiguration getRcConfiguration() {
        return rcConfiguration;
    }

    @Override
    public String toString() {
        // Prints both parts through their own toString methods, so the output nests the
        // ApiConfiguration fields inside this wrapper's braces.
        final StringBuilder sb = new StringBuilder("AgentConfiguration{");
        sb.append("apiConfiguration=").append(apiConfiguration);
        sb.append(", rcConfiguration=").append(rcConfiguration);
        sb.append('}');
        return sb.toString();
    }
}
