package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.multiuser.MultiUserManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableMultiWindowFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableSVoiceFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.multiuser.MultiUserFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 4 and 4.0.1: adds kiosk mode (multi-window), multi-user and S Voice.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("device-features")
public class SamsungMdm4FeatureModule extends SamsungMdm3FeatureModule {

    // Builds on the MDM 3 list, so MDM 4 and 4.0.1 devices also get account addition and every
    // earlier feature.
    @Override
    protected void configureFeatures() {
        super.configureFeatures();
        addFeature(DisableMultiWindowFeature.class);
        addFeature(MultiUserFeature.class);
    }

    /**
     * S Voice follows the voice dialer setting (same key).
     */
    @Override
    protected Class<? extends Feature> getVoiceDialerFeature() {
        return DisableSVoiceFeature.class;
    }

    @Override
    protected void configurePolicies() {
        // The parent's policies are bound first; the kiosk and multi-user managers exist only from
        // MDM 4 on.
        super.configurePolicies();
        bind(KioskMode.class).toProvider(KioskModeProvider.class).in(Singleton.class);
        bind(MultiUserManager.class).toProvider(MultiUserManagerProvider.class).in(Singleton.class);
    }

    // Bound in singleton scope, so get runs at most once per injector and one KioskMode instance
    // is shared.
    static class KioskModeProvider implements Provider<KioskMode> {
        private final Context context;

        @Inject
        KioskModeProvider(final Context context) {
            this.context = context;
        }

        @Override
        public KioskMode get() {
            return KioskMode.getInstance(context);
        }
    }

    // Same pattern as KioskModeProvider: the singleton binding makes every injection point receive
    // one MultiUserManager.
    static class MultiUserManagerProvider implements Provider<MultiUserManager> {
        private final Context context;

        @Inject
        MultiUserManagerProvider(final Context context) {
            this.context = context;
        }

        @Override
        public MultiUserManager get() {
            return MultiUserManager.getInstance(context);
        }
    }
}
