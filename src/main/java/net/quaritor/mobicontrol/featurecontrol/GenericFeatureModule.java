package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableAppUninstallFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableClipboardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerLaunchFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.CameraFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.roaming.RoamingSyncRestriction;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.FeaturePolicy;
import net.quaritor.mobicontrol.gps.GenericGpsManager;
import net.quaritor.mobicontrol.gps.GpsBlocker;
import net.quaritor.mobicontrol.gps.PersistGpsFeature;

/**
 * Device features of a plain Android device: the public API only (DevicePolicyManager camera,
 * clipboard, roaming sync, app uninstall and voice dialer blocking, GPS) and the legacy radio
 * switches of {@link FeatureControlManager}.
 */
@Id("device-features")
public class GenericFeatureModule extends FeatureModule {

    @Override
    protected void configureFeatures() {
        // CameraPolicy is a singleton and FeaturePolicy links to it, so both keys resolve to one
        // DevicePolicyCameraPolicy instance.
        bind(CameraPolicy.class).to(DevicePolicyCameraPolicy.class).in(Singleton.class);
        bind(FeaturePolicy.class).to(CameraPolicy.class);
        // These hooks can be overridden, so a subclass can swap the FeatureControl or GPS blocker
        // binding without repeating the feature list.
        configureFeatureControl();
        configureGps();

        addFeature(CameraFeature.class);
        addFeature(DisableAppUninstallFeature.class);
        addFeature(DisableClipboardFeature.class);
        addFeature(DisableVoiceDialerLaunchFeature.class);
        addFeature(RoamingSyncRestriction.class);
        addFeature(LegacyFeatureControlFeature.class);
    }

    protected void configureFeatureControl() {
        bind(FeatureControl.class).to(FeatureControlManager.class).in(Singleton.class);
    }

    /**
     * Binds the GPS blocker together with the feature that uses it; a subclass that skips this
     * call gets neither.
     */
    protected void configureGps() {
        bind(GpsBlocker.class).to(GenericGpsManager.class).in(Singleton.class);
        addFeature(PersistGpsFeature.class);
    }
}
