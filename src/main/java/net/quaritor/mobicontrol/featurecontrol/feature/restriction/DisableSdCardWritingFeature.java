/*
 * Maps the restriction policy's SD card write permission onto a feature keyed
 * "DisableSdCardWriting". The feature is true while writes are disallowed, and setting it true
 * removes the permission.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableSdCardWritingFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableSdCardWritingFeature( final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableSdCardWriting"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isSDCardWriteAllowed();
    }

    /**
     * The argument is the negated flag: false re-enables card writes and true blocks them. No
     * return value is examined.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowSDCardWrite(!isEnabled);
    }
}
