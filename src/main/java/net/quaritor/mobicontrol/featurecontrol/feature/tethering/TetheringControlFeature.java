/*
 * Applies one on/off value to the Bluetooth, Wi-Fi P2P and USB tethering features together. The
 * Wi-Fi P2P feature also runs the Wi-Fi hotspot handling it inherits.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Disables all Android tethering features according to policy.
 */
public class TetheringControlFeature extends BaseFeature {
    private final BluetoothTetheringControlFeature bluetoothFeature;
    private final WifiP2pTetheringControlFeature wifiFeature;
    private final UsbTetheringControlFeature usbFeature;
    /**
     * Records the last value passed to setFeatureState; not derived from the three sub-features.
     */
    private boolean enabled;

    /**
     * Create a new instance.
     *
     * @param btTetheringFeature Bluetooth tethering feature.
     * @param wifiTetheringFeature WiFi tethering feature.
     * @param usbTetheringFeature USB tethering feature.
     * @param settingsStorage    The settings storage
     * @param logger             The logger.
     */
    @Inject
    public TetheringControlFeature(final BluetoothTetheringControlFeature btTetheringFeature,
                                   final WifiP2pTetheringControlFeature wifiTetheringFeature,
                                   final UsbTetheringControlFeature usbTetheringFeature,
                                   final SettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, createKey("DisableAllTethering"), logger);

        Preconditions2.checkNotNull(btTetheringFeature, "btTetheringFeature parameter can't be null.");
        Preconditions2.checkNotNull(wifiTetheringFeature, "wifiTetheringFeature parameter can't be null.");
        Preconditions2.checkNotNull(usbTetheringFeature, "usbTetheringFeature parameter can't be null.");

        bluetoothFeature = btTetheringFeature;
        wifiFeature = wifiTetheringFeature;
        usbFeature = usbTetheringFeature;
    }

    @Override
    public boolean getFeatureState() {
        return enabled;
    }

    @Override
    public void setFeatureState(boolean enabled) throws FeatureException {
        // The flag is stored before delegation, and the calls run in Bluetooth, Wi-Fi, USB order;
        // a FeatureException from one stops the later ones and leaves the flag already set. Each
        // applyFeatureState goes through the sub-feature's own guards, so e.g. the Bluetooth call
        // has no effect before its adapter is found.
        this.enabled = enabled;
        bluetoothFeature.applyFeatureState(enabled);
        wifiFeature.applyFeatureState(enabled);
        usbFeature.applyFeatureState(enabled);
    }
}
