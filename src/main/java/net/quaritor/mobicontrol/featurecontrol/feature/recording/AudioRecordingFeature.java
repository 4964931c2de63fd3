package net.quaritor.mobicontrol.featurecontrol.feature.recording;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * A feature to control audio recording
 */
public class AudioRecordingFeature extends BaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    /**
     * A new feature
     *
     * @param settingsStorage instance of the SettingStorage
     * @param restrictionPolicy a policy around audio recording
     * @param logger instance of the Logger class
     */
    @Inject
    public AudioRecordingFeature(
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final RestrictionPolicy restrictionPolicy,
            @NotNull final Logger logger) {
        // Key names the disabling behaviour, matching the inverted accessors.
        super(settingsStorage, createKey("DisableAudioRecording"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // State true means audio recording is disabled, the inverse of the policy flag.
        return !restrictionPolicy.isAudioRecordAllowed();
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        // The policy takes an allow flag, so the disable state is negated.
        restrictionPolicy.allowAudioRecord(!state);
    }
}
