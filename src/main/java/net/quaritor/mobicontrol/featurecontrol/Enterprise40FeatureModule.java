package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBackgroundDataFeature2;
import net.quaritor.mobicontrol.featurecontrol.feature.tethering.WifiP2pTetheringControlFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * "Plus" 4.0 and 4.1: background data through the network policy service, Wi-Fi tethering with
 * Wi-Fi Direct.
 */
@Features(features = {KnownMdm.ENTERPRISE_40, KnownMdm.ENTERPRISE_41})
@Id("device-features")
public class Enterprise40FeatureModule extends Enterprise30FeatureModule {

    // Overrides the 3.0 choice for 4.0 and 4.1 devices; mass storage stays as chosen by the 3.0
    // module.
    @Override
    protected Class<? extends Feature> getBackgroundDataFeature() {
        return DisableBackgroundDataFeature2.class;
    }

    // Wi-Fi tethering control goes through the Wi-Fi Direct feature instead of the inherited one.
    @Override
    protected Class<? extends Feature> getWifiTetheringFeature() {
        return WifiP2pTetheringControlFeature.class;
    }
}
