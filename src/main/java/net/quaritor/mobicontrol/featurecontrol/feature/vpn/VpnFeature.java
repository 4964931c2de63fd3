/*
 * Exposes the restriction policy's VPN permission as the DisableVpn feature flag, inverting it so
 * that an on state means VPN is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vpn;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class VpnFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    /**
     * The constructor is package-private, so only this package or the injector can create
     * instances.
     */
    @Inject
    VpnFeature(@NotNull SettingsStorage settingsStorage,
               @NotNull RestrictionPolicy restrictionPolicy,
               @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableVpn"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isVpnAllowed();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        // Enabling the feature calls allowVpn(false); disabling it calls allowVpn(true).
        restrictionPolicy.allowVpn(!enabled);
    }
}
