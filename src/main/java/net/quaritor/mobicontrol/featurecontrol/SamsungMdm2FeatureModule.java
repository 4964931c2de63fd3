package net.quaritor.mobicontrol.featurecontrol;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.RoamingPolicy;
import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDataTransferFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDesktopConnectivityFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtDiscoverableFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtOutgoingCallsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.BtPairingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.RequireBtPasswordFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.CertificateSecurityLevelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.MinimumWifiSecurityLevelFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.WifiChangesRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.WifiCredentialPromptRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.WifiHotspotChangesRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.WifiProfilesRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.datetime.DisableDateTimeChangeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.gps.SamsungMdmGpsManager;
import net.quaritor.mobicontrol.featurecontrol.feature.phone.CallerIdDisplayRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.phone.CallsButEmergencyRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.phone.WapPushRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableIncomingMmsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableIncomingSmsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableOutgoingMmsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableOutgoingSmsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.OpenApFeature;
import net.quaritor.mobicontrol.gps.GpsBlocker;
import net.quaritor.mobicontrol.gps.PersistGpsFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Samsung MDM 2 and 2.1: adds the Bluetooth, Wi-Fi, phone, date/time and location policies.
 */
@Features(features = {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21})
@Bindings(bindings = Vendor.SAMSUNG)
@Id("device-features")
public class SamsungMdm2FeatureModule extends SamsungMdm1FeatureModule {

    @Override
    protected void configureFeatures() {
        // Runs the parent list first, with this class's hook overrides in effect; the features
        // below are added to the same set.
        super.configureFeatures();

        addFeature(BtDataTransferFeature.class);
        addFeature(BtDesktopConnectivityFeature.class);
        addFeature(BtDiscoverableFeature.class);
        addFeature(BtOutgoingCallsFeature.class);
        addFeature(BtPairingFeature.class);
        addFeature(RequireBtPasswordFeature.class);
        addFeature(CertificateSecurityLevelFeature.class);
        addFeature(MinimumWifiSecurityLevelFeature.class);
        addFeature(WifiChangesRestriction.class);
        addFeature(WifiCredentialPromptRestriction.class);
        addFeature(WifiHotspotChangesRestriction.class);
        addFeature(WifiProfilesRestriction.class);
        addFeature(OpenApFeature.class);
        addFeature(DisableDateTimeChangeFeature.class);
        addFeature(CallerIdDisplayRestriction.class);
        addFeature(CallsButEmergencyRestriction.class);
        addFeature(WapPushRestriction.class);
        addFeature(DisableIncomingMmsFeature.class);
        addFeature(DisableIncomingSmsFeature.class);
        addFeature(DisableOutgoingMmsFeature.class);
        addFeature(DisableOutgoingSmsFeature.class);
    }

    @Override
    protected void configureFeatureControl() {
        // Replaces SamsungFeatureControl, so LegacyFeatureControlFeature, added by the parent,
        // drives RestrictionFeatureControl on these devices.
        bind(FeatureControl.class).to(RestrictionFeatureControl.class).in(Singleton.class);
    }

    @Override
    protected void configureGps() {
        // Does not call super, so GenericGpsManager is not bound in this module; PersistGpsFeature
        // is added here because the parent's configureGps no longer runs.
        bind(GpsBlocker.class).to(SamsungMdmGpsManager.class).in(Singleton.class);
        addFeature(PersistGpsFeature.class);
    }

    @Override
    protected void configurePolicies() {
        // Each policy is fetched from EnterpriseDeviceManager through its provider and then shared
        // as a singleton by every feature that injects it.
        bind(WifiPolicy.class).toProvider(WifiPolicyProvider.class).in(Singleton.class);
        bind(PhoneRestrictionPolicy.class).toProvider(PhoneRestrictionPolicyProvider.class).in(Singleton.class);
        bind(RoamingPolicy.class).toProvider(RoamingPolicyProvider.class).in(Singleton.class);
    }

    // Wraps the getter so Guice can inject WifiPolicy; a null from edm makes injection fail unless
    // the injection point allows null.
    static class WifiPolicyProvider implements Provider<WifiPolicy> {
        private final EnterpriseDeviceManager edm;

        @Inject
        WifiPolicyProvider(final EnterpriseDeviceManager edm) {
            this.edm = edm;
        }

        @Override
        public WifiPolicy get() {
            return edm.getWifiPolicy();
        }
    }

    // Same pattern as WifiPolicyProvider, for PhoneRestrictionPolicy.
    static class PhoneRestrictionPolicyProvider implements Provider<PhoneRestrictionPolicy> {
        private final EnterpriseDeviceManager edm;

        @Inject
        PhoneRestrictionPolicyProvider(final EnterpriseDeviceManager edm) {
            this.edm = edm;
        }

        @Override
        public PhoneRestrictionPolicy get() {
            return edm.getPhoneRestrictionPolicy();
        }
    }

    // Same pattern as WifiPolicyProvider, for RoamingPolicy.
    static class RoamingPolicyProvider implements Provider<RoamingPolicy> {
        private final EnterpriseDeviceManager edm;

        @Inject
        RoamingPolicyProvider(final EnterpriseDeviceManager edm) {
            this.edm = edm;
        }

        @Override
        public RoamingPolicy get() {
            return edm.getRoamingPolicy();
        }
    }
}
