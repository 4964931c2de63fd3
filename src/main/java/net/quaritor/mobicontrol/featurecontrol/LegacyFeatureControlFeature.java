package net.quaritor.mobicontrol.featurecontrol;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the legacy radio, roaming and market switches of the "DeviceFeature" section through
 * {@link FeatureControl}; rollback allows them all again.
 */
public class LegacyFeatureControlFeature implements Feature {

    private final FeatureControl featureControl;
    private final FeatureSettingsLoader settingsLoader;
    private final Logger logger;

    @Inject
    public LegacyFeatureControlFeature(@NotNull final FeatureControl featureControl,
                                       @NotNull final FeatureSettingsLoader settingsLoader,
                                       @NotNull final Logger logger) {
        this.featureControl = featureControl;
        this.settingsLoader = settingsLoader;
        this.logger = logger;
    }

    @Override
    public void apply() throws FeatureException {
        // Settings are loaded on every apply, so a changed setting takes effect on the next call.
        final FeatureSettings settings = settingsLoader.load();
        logger.debugFormat("[DFC] [%s][apply] - wifi=%s, bluetooth=%s, roamingData=%s, roamingPush=%s, market=%s",
                getClass().getSimpleName(), settings.getWifiDisabled(), settings.getBluetoothDisabled(),
                settings.getRoamingDataDisabled(), settings.getRoamingWapPushDisabled(), settings.getAndroidMarketDisabled());
        // Enabled equal to disabled means the switch is in the wrong state, and only then is the
        // setter called. For example, Wi-Fi on (true) with DisableWifi true gives true == true, so
        // setWifiEnabled(false) runs.
        if (featureControl.isWifiEnabled() == settings.getWifiDisabled()) {
            featureControl.setWifiEnabled(!settings.getWifiDisabled());
        }
        if (featureControl.isBluetoothEnabled() == settings.getBluetoothDisabled()) {
            featureControl.setBluetoothEnabled(!settings.getBluetoothDisabled());
        }
        if (featureControl.isRoamingDataEnabled() == settings.getRoamingDataDisabled()) {
            featureControl.setRoamingDataEnabled(!settings.getRoamingDataDisabled());
        }
        if (featureControl.isRoamingPushEnabled() == settings.getRoamingWapPushDisabled()) {
            featureControl.setRoamingPushEnabled(!settings.getRoamingWapPushDisabled());
        }
        if (featureControl.isAndroidMarketEnabled() == settings.getAndroidMarketDisabled()) {
            featureControl.setAndroidMarketEnabled(!settings.getAndroidMarketDisabled());
        }
    }

    @Override
    public void rollback() throws FeatureException {
        // Rollback ignores the settings and turns every switch handled here back on; camera,
        // microphone and roaming sync are not touched by this feature.
        if (!featureControl.isWifiEnabled()) {
            featureControl.setWifiEnabled(true);
        }
        if (!featureControl.isBluetoothEnabled()) {
            featureControl.setBluetoothEnabled(true);
        }
        if (!featureControl.isRoamingDataEnabled()) {
            featureControl.setRoamingDataEnabled(true);
        }
        if (!featureControl.isRoamingPushEnabled()) {
            featureControl.setRoamingPushEnabled(true);
        }
        if (!featureControl.isAndroidMarketEnabled()) {
            featureControl.setAndroidMarketEnabled(true);
        }
    }

    @Override
    public Set<String> getKeys() {
        // The five keys correspond to the five switches that apply and rollback handle.
        return ImmutableSet.of("DisableWifi", "DisableBluetooth", "DisableRoamingDataUsage", "DisableRoamingWapPushProcessing",
                "DisableAndroidMarket");
    }
}
