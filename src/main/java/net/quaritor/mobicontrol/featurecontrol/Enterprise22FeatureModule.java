package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBackgroundDataSettingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableCellularDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableGoogleBackupFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableMockLocationsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableNfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableNotificationPanelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesFeature2;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUsbDebuggingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.PersistGpsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BluetoothAudioCallsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDeviceClassPairingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise22BtDiscoverableFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise22DisableBtPairingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.DisableUsbMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.Enterprise22DisableSdCardAccessFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.TetheringControlFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.UsbTetheringControlFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.BluetoothTetheringControlFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.WifiTetheringControlFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.Enterprise22MinimumWifiSecurityFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiChangesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiProfilesFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * Device features of a platform-signed device ("Plus" 2.2 and 2.3): secure settings, hidden
 * radio and storage APIs, on top of the generic ones.
 */
@Features(features = {KnownMdm.ENTERPRISE_22, KnownMdm.ENTERPRISE_23})
@Id("device-features")
public class Enterprise22FeatureModule extends GenericFeatureModule {

    @Override
    protected void configureFeatures() {
        // The generic features come first, and the ones below are added on top of them.
        // configureGps is overridden below and does not call the generic version.
        super.configureFeatures();

        addFeature(WifiChangesFeature.class);
        addFeature(WifiProfilesFeature.class);
        addFeature(Enterprise22MinimumWifiSecurityFeature.class);
        addFeature(Enterprise22DisableBtPairingFeature.class);
        addFeature(BtDeviceClassPairingFeature.class);
        addFeature(Enterprise22BtDiscoverableFeature.class);
        addFeature(BluetoothAudioCallsFeature.class);
        addFeature(DisableNfcFeature.class);
        addFeature(DisableCellularDataFeature.class);
        addFeature(TetheringControlFeature.class);
        addFeature(UsbTetheringControlFeature.class);
        addFeature(BluetoothTetheringControlFeature.class);
        // Wi-Fi tethering, mass storage and background data come from overridable getters. A
        // subclass can swap one class without repeating this list.
        addFeature(getWifiTetheringFeature());
        addFeature(Enterprise22DisableSdCardAccessFeature.class);
        addFeature(getMassStorageFeature());
        addFeature(DisableUsbDebuggingFeature.class);
        addFeature(DisableUnknownSourcesFeature2.class);
        addFeature(DisableGoogleBackupFeature.class);
        addFeature(DisableMockLocationsFeature.class);
        addFeature(DisableNotificationPanelFeature.class);
        addFeature(getBackgroundDataFeature());
    }

    /**
     * The secure-settings GPS feature replaces the generic one (same key).
     */
    @Override
    protected void configureGps() {
        // super is not called, so this module does not add the generic GPS feature here. Two
        // features would otherwise share the same key.
        addFeature(PersistGpsFeature.class);
    }

    // The default is the secure-settings variant; subclasses return another class to replace it.
    protected Class<? extends Feature> getBackgroundDataFeature() {
        return DisableBackgroundDataSettingFeature.class;
    }

    protected Class<? extends Feature> getMassStorageFeature() {
        return DisableUsbMassStorageFeature.class;
    }

    protected Class<? extends Feature> getWifiTetheringFeature() {
        return WifiTetheringControlFeature.class;
    }
}
