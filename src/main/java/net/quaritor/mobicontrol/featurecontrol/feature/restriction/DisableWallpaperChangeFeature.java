/*
 * Exposes the restriction policy's wallpaper change permission as a feature keyed
 * "DisableWallpaperChange". Reading negates the permission, and writing passes the negated flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableWallpaperChangeFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableWallpaperChangeFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableWallpaperChange"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isWallpaperChangeAllowed();
    }

    /**
     * Enabling therefore calls allowWallpaperChange(false), which disallows wallpaper changes.
     * Disabling passes true to allow them again, and the result is left unchecked.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowWallpaperChange(!isEnabled);
    }
}
