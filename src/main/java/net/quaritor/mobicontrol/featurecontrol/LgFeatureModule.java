package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableBrowserFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableGpsStateChangeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableUnknownSourcesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableVoiceDialerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.LgPersistGpsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.LgBluetoothFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.LgCellularDataRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.lg.MicrophoneFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.lg.MockLocationFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.lg.NfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.LgDisableOutgoingSmsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction2.LgDisableSdCardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.LgFactoryResetFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.LgRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.LgScreenCaptureFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.roaming.RoamingDataRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.LgBluetoothTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.LgUsbDebuggingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.LgUsbTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.WifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.LgMinimumWifiSecurityFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiDisableFeature;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Device features of an LG device: every restriction goes through the LG MDM manager; the
 * generic ones cover the keys LG has no call for.
 */
@Bindings(bindings = Vendor.LG)
@Id("device-features")
public class LgFeatureModule extends GenericFeatureModule {

    @Override
    protected void configureFeatures() {
        // Does not call super, so the parent list is rebuilt here. configureGps is not called
        // either, so GenericGpsManager and PersistGpsFeature are not bound, and
        // LgPersistGpsFeature is added instead.
        configureFeatureControl();

        // These four come from the parent list; DisableVoiceDialerLaunchFeature and
        // LegacyFeatureControlFeature are not added by this module, although FeatureControl is
        // still bound above.
        addFeature(net.quaritor.mobicontrol.featurecontrol.feature.restrictions.CameraFeature.class);
        addFeature(net.quaritor.mobicontrol.featurecontrol.feature.application.DisableAppUninstallFeature.class);
        addFeature(net.quaritor.mobicontrol.featurecontrol.feature.application.DisableClipboardFeature.class);
        addFeature(net.quaritor.mobicontrol.featurecontrol.feature.roaming.RoamingSyncRestriction.class);
        // Same bindings as the parent: both policy keys share one DevicePolicyCameraPolicy
        // singleton.
        bind(net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy.class).to(DevicePolicyCameraPolicy.class).in(com.google.inject.Singleton.class);
        bind(net.quaritor.mobicontrol.featurecontrol.policies.FeaturePolicy.class).to(net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy.class);

        // Each setting key should have one implementation in the set, so a generic feature must
        // not be added for a key one of these LG features already owns.
        addFeature(LgDisableBrowserFeature.class);
        addFeature(LgDisableGpsStateChangeFeature.class);
        addFeature(LgDisableTetheringFeature.class);
        addFeature(LgDisableUnknownSourcesFeature.class);
        addFeature(LgDisableVoiceDialerFeature.class);
        addFeature(LgPersistGpsFeature.class);
        addFeature(LgBluetoothFeature.class);
        addFeature(LgCellularDataRestriction.class);
        addFeature(MicrophoneFeature.class);
        addFeature(MockLocationFeature.class);
        addFeature(NfcFeature.class);
        addFeature(LgDisableOutgoingSmsFeature.class);
        addFeature(LgDisableSdCardFeature.class);
        addFeature(LgFactoryResetFeature.class);
        addFeature(LgRemoveAgentFeature.class);
        addFeature(LgScreenCaptureFeature.class);
        addFeature(RoamingDataRestriction.class);
        addFeature(LgBluetoothTetheringFeature.class);
        addFeature(LgUsbDebuggingFeature.class);
        addFeature(LgUsbTetheringFeature.class);
        addFeature(WifiTetheringFeature.class);
        addFeature(LgMinimumWifiSecurityFeature.class);
        addFeature(WifiDisableFeature.class);
    }
}
