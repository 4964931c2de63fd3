/*
 * Write side of configuration persistence, implemented by AgentConfigurationLoader.
 */
package net.quaritor.mobicontrol.mdmconfig;

public interface ConfigurationWriter {
    void saveApiConfiguration(ApiConfiguration configuration);

    void saveRcConfiguration(RcType rcType);
}
