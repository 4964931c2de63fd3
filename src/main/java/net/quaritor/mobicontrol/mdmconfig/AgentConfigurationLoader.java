/*
 * Builds an AgentConfiguration by merging what the detectors report with what ApiConfigStorage has
 * saved, and passes writes straight through to that storage. The API part is resolved first
 * because RC detection takes the resolved API configuration as its input. Saved values take
 * priority: stored active MDMs replace the detected ones, and a stored RC type replaces RC
 * detection. The list of supported RC APIs always comes from the detector.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AgentConfigurationLoader implements ConfigurationWriter {
    private final SupportedApiConfigurationDetector apiConfigurationSource;
    private final DetectionStatus rcConfigurationSource;
    private final ApiConfigStorage storage;

    public AgentConfigurationLoader(
            @NotNull final SupportedApiConfigurationDetector apiConfigurationSource,
            @NotNull final DetectionStatus rcConfigurationSource,
            @NotNull final ApiConfigStorage storage) {
        this.apiConfigurationSource = apiConfigurationSource;
        this.rcConfigurationSource = rcConfigurationSource;
        this.storage = storage;
    }

    /**
     * Calls detection and storage on every invocation, so each call re-reads preferences and
     * re-runs detection rather than caching a result.
     */
    public AgentConfiguration loadAgentConfiguration() {
        final ApiConfiguration apiConfiguration = resolveApiConfiguration();
        // Must run after resolveApiConfiguration, since detectRcApi receives the API configuration
        // with the saved active MDMs already applied.
        final RcConfiguration rcConfiguration = resolveRcConfiguration(apiConfiguration);

        return new AgentConfiguration(apiConfiguration, rcConfiguration);
    }

    /**
     * Both save methods write to the same storage that the resolve methods read, so a saved value
     * wins over detection on the next loadAgentConfiguration call.
     */
    @Override
    public void saveApiConfiguration(final ApiConfiguration configuration) {
        storage.saveApiConfiguration(configuration);
    }

    @Override
    public void saveRcConfiguration(final RcType rcType) {
        storage.saveRcConfiguration(rcType);
    }

    /**
     * Detection runs even when a saved configuration exists, because vendor, platform version,
     * signature, model and compatible MDMs are always taken from the detected value.
     */
    private ApiConfiguration resolveApiConfiguration() {
        final ApiConfiguration detectedApiConfiguration = apiConfigurationSource.detect();
        final Optional<ApiConfiguration> savedConfiguration = storage.loadApiConfiguration();
        final ApiConfiguration apiConfiguration;

        if (savedConfiguration.isPresent()) {
            // Only the active MDM set is taken from storage. For example, if detection finds
            // Samsung with active {SAMSUNG_MDM4} and storage holds {GENERIC}, the result keeps the
            // detected Samsung fields with active {GENERIC}.
            apiConfiguration = detectedApiConfiguration.withActiveMdms(savedConfiguration.get().getActiveMdms());
        } else {
            apiConfiguration = detectedApiConfiguration;
        }
        return apiConfiguration;
    }

    private RcConfiguration resolveRcConfiguration(final ApiConfiguration apiConfiguration) {
        final Optional<RcType> savedRcConfig = storage.loadRcConfiguration();
        final List<RcType> supportedRcApis = rcConfigurationSource.getApis();
        final RcConfiguration rcConfiguration;

        if (savedRcConfig.isPresent()) {
            rcConfiguration = new RcConfiguration(savedRcConfig.get(), supportedRcApis);
        } else {
            // Detection is consulted only when nothing is stored, so a saved RC type stays in
            // force even if the device would now detect a different one.
            final RcType detectedRcApi = rcConfigurationSource.detectRcApi(apiConfiguration);
            rcConfiguration = new RcConfiguration(detectedRcApi, supportedRcApis);
        }
        return rcConfiguration;
    }
}
