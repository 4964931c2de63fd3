package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise30DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.storage.MassStorageFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * "Plus" 3.0: background data and USB mass storage go through the 3.0 APIs.
 */
@Features(features = KnownMdm.ENTERPRISE_30)
@Id("device-features")
public class Enterprise30FeatureModule extends Enterprise22FeatureModule {

    /**
     * Takes the place of the background data feature picked by Enterprise22FeatureModule; every
     * other feature in the set is inherited unchanged.
     */
    @Override
    protected Class<? extends Feature> getBackgroundDataFeature() {
        return Enterprise30DisableBackgroundDataFeature.class;
    }

    /**
     * USB mass storage is driven by MassStorageFeature instead of the parent's choice.
     */
    @Override
    protected Class<? extends Feature> getMassStorageFeature() {
        return MassStorageFeature.class;
    }
}
