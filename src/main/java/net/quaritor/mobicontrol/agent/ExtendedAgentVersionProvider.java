/*
 * Adds a parenthesized, localized note to the version suffix that
 * AgentVersionProvider.createVersion passes to AgentVersion. An active Samsung ELM MDM is checked
 * before the system-signature match, so an agent that meets both gets only the ELM note. With
 * neither, the result is the base suffix or an empty string.
 */
package net.quaritor.mobicontrol.agent;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.signature.DeviceDetector;

import org.jetbrains.annotations.NotNull;

/**
 * Extends base implementation by adding extra data to the version suffix for ELM and system-signed agents.
 */
public class ExtendedAgentVersionProvider extends AgentVersionProvider {

    private final DeviceDetector platformInfo;
    private final AgentConfiguration manufacturerInfo;
    private final Context context;

    @Inject
    public ExtendedAgentVersionProvider(@NotNull final DeviceDetector platformInfo,
                                        @NotNull final AgentConfiguration manufacturerInfo,
                                        @NotNull final Context context) {
        this.platformInfo = platformInfo;
        this.manufacturerInfo = manufacturerInfo;
        this.context = context;
    }

    @Override
    protected Optional<String> getVersionSuffix() {
        // The base suffix is absent, so this is an empty string and the note follows a single
        // space, as in " (note)". toDisplayString then shows two spaces after the version number.
        final String recommendedSuffix = super.getVersionSuffix().or("");

        if (manufacturerInfo.getApiConfiguration().isActiveMdm(KnownMdm.SAMSUNG_ELM)) {
            return appendExtraData(recommendedSuffix, StringResourceIds.elm_agent_version_extra_data);
        }

        if (platformInfo.matchesSystemSignature()) {
            return appendExtraData(recommendedSuffix, StringResourceIds.signed_agent_version_extra_data);
        }

        // Returns a present empty string rather than absent; toDisplayString prints the same text
        // in both cases.
        return Optional.of(recommendedSuffix);
    }

    private Optional<String> appendExtraData(final String suffix, final int extraData) {
        return Optional.of(String.format("%s (%s)", suffix, context.getString(extraData)));
    }
}
