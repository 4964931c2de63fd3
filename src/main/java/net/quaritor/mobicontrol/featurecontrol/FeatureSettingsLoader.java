/*
 * Builds a FeatureSettings from stored configuration by reading seven boolean keys, all under the
 * DEVICE_FEATURE section, from the injected SettingsStorage. Each load call reads storage again
 * and returns a new object. Later changes in storage show up on the next call, and objects already
 * returned are not updated.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Loads feature control Settings.
 * 
 */
public class FeatureSettingsLoader {
    /**
     * Package-visible so that other code in this package can use the same section name.
     */
    @Legacy
    static final String DEVICE_FEATURE = "DeviceFeature";
    /**
     * One key per FeatureSettings flag; each pairs the shared section with the stored setting
     * name.
     */
    private static final SettingsKey BLUETOOTH_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableBluetooth");
    private static final SettingsKey WIFI_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableWifi");
    private static final SettingsKey CAMERA_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableCamera");
    private static final SettingsKey ANDROID_MARKET_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableAndroidMarket");
    private static final SettingsKey ROAMING_DATA_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableRoamingDataUsage");
    private static final SettingsKey ROAMING_WAP_PUSH_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableRoamingWapPushProcessing");
    private static final SettingsKey ROAMING_SYNCING_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE, "DisableRoamingSyncing");

    private final SettingsStorage settingsStorage;

    @Inject
    public FeatureSettingsLoader(@NotNull final SettingsStorage storage) {
        // A null storage fails at construction, so load can use the field without checks.
        Preconditions2.checkNotNull(storage, "storage parameter can't be null.");
        this.settingsStorage = storage;
    }

    public FeatureSettings load() {
        final FeatureSettings settings;
        settings = new FeatureSettings();
        // A value that yields no boolean falls back to false, so a missing setting leaves the
        // feature enabled.
        settings.setBluetoothDisabled(settingsStorage.getValue(BLUETOOTH_SETTING).getBoolean().or(Boolean.FALSE));
        settings.setWifiDisabled(settingsStorage.getValue(WIFI_SETTING).getBoolean().or(Boolean.FALSE));
        settings.setCameraDisabled(settingsStorage.getValue(CAMERA_SETTING).getBoolean().or(Boolean.FALSE));
        settings.setAndroidMarketDisabled(settingsStorage.getValue(ANDROID_MARKET_SETTING).getBoolean().or(Boolean.FALSE));
        settings.setRoamingDataDisabled(settingsStorage.getValue(ROAMING_DATA_SETTING).getBoolean().or(Boolean.FALSE));
        settings.setRoamingSyncingDisabled(settingsStorage.getValue(ROAMING_SYNCING_SETTING).getBoolean().or(Boolean.FALSE));
        settings.setRoamingWapPushDisabled(settingsStorage.getValue(ROAMING_WAP_PUSH_SETTING).getBoolean().or(Boolean.FALSE));
        return settings;
    }
}
