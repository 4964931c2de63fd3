/*
 * Maps the "DisableWifiDirect" feature onto the restriction policy's Wi-Fi Direct permission,
 * inverted so that enabling the feature disallows Wi-Fi Direct and the state reads true while it
 * is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Disables Wi-Fi Direct through the restriction policy.
 */
public class WifiDirectFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public WifiDirectFeature(@NotNull final SettingsStorage settings, @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settings, createKey("DisableWifiDirect"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Queried from the policy on every call, so changes made elsewhere show up here.
        return !restrictionPolicy.isWifiDirectAllowed();
    }

    @Override
    protected void setFeatureState(final boolean featureEnable) throws FeatureException {
        restrictionPolicy.allowWifiDirect(!featureEnable);
    }

}
