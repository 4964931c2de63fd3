/*
 * Ties the "DisableOpenAp" feature to the enterprise Wi-Fi policy's open access point permission.
 * The two are inverses: enabling the feature disallows open access points, and the state reads
 * true while they are not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class OpenApFeature extends BaseFeature {

    @NotNull
    private final WifiPolicy wifiPolicy;

    @Inject
    public OpenApFeature(@NotNull final SettingsStorage settings, @NotNull final WifiPolicy wifiPolicy, @NotNull final Logger logger) {
        super(settings, createKey("DisableOpenAp"), logger);
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Queries the policy on every call instead of caching a flag.
        return !wifiPolicy.isOpenWifiApAllowed();
    }

    @Override
    protected void setFeatureState(final boolean featureEnable) throws FeatureException {
        wifiPolicy.allowOpenWifiAp(!featureEnable);
    }

}
