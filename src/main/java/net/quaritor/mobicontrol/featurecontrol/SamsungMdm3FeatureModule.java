package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.email.AccountAdditionFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 3: adds the e-mail policy; Wi-Fi and Bluetooth switch through the allow calls.
 */
@Features(features = KnownMdm.SAMSUNG_MDM3)
@Bindings(bindings = Vendor.SAMSUNG)
@Id("device-features")
public class SamsungMdm3FeatureModule extends SamsungMdm2FeatureModule {

    /**
     * Keeps every MDM 2 feature and adds account-addition control on top; dropping the super call
     * would lose the inherited features.
     */
    @Override
    protected void configureFeatures() {
        super.configureFeatures();
        addFeature(AccountAdditionFeature.class);
    }

    /**
     * Does not call super, so this binding is the only FeatureControl binding at this level,
     * shared as one singleton.
     */
    @Override
    protected void configureFeatureControl() {
        bind(FeatureControl.class).to(RestrictionAllowFeatureControl.class).in(Singleton.class);
    }
}
