package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.featurecontrol.feature.DisableRemoveAgentFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableApplicationInstallationFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableAppUninstallFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBackgroundDataFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableBluetoothTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableShareListFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableStopSystemAppFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUnknownSourcesFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableUsbTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableWifiTetheringFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.connectivity.CellularDataRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.recording.AudioRecordingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.recording.VideoRecordingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.BlockOsUpgradeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableAndroidBeamFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableBackgroundProcessLimitFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableClipboardSharingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableGoogleCrashReportFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableLockScreenMultiWidgetsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableLockScreenShortcutsFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableNonTrustedAppInstallationFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisablePowerOffFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableSBeamFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableSafeModeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableSdCardWritingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableUserMobileDataLimitFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction.DisableWallpaperChangeFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction2.DisableBackupFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction2.DisableMassStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction2.DisableSdCardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restriction2.DisableUsbDebuggingFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.CameraFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.ClipboardFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.HomeKeyFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.MockLocationFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.NfcFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.RestrictionFactoryResetFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.RestrictionScreenCaptureFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.restrictions.UsbMediaPlayerFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.roaming.RoamingSyncRestriction;
import net.quaritor.mobicontrol.featurecontrol.feature.usbhost.UsbHostStorageFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.vpn.VpnFeature;
import net.quaritor.mobicontrol.featurecontrol.feature.wifi.WifiDirectFeature;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.FeaturePolicy;
import net.quaritor.mobicontrol.gps.GenericGpsManager;
import net.quaritor.mobicontrol.gps.GpsBlocker;
import net.quaritor.mobicontrol.gps.PersistGpsFeature;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

/**
 * Device features of a Samsung MDM 1 device: the RestrictionPolicy, ApplicationPolicy and device
 * manager restrictions, the DevicePolicyManager camera and the legacy radio switches through the
 * Samsung {@link FeatureControl}.
 */
@Features(features = KnownMdm.SAMSUNG_MDM1)
@Bindings(bindings = Vendor.SAMSUNG)
@Id("device-features")
public class SamsungMdm1FeatureModule extends FeatureModule {

    @Override
    protected void configureFeatures() {
        // Same camera policy bindings as GenericFeatureModule; this module extends FeatureModule,
        // so it repeats them instead of inheriting them.
        bind(CameraPolicy.class).to(DevicePolicyCameraPolicy.class).in(Singleton.class);
        bind(FeaturePolicy.class).to(CameraPolicy.class);
        // Hooks run before the features are added; SamsungMdm2FeatureModule overrides all three to
        // bind RestrictionFeatureControl, the Samsung MDM GPS manager and the policy providers.
        configureFeatureControl();
        configureGps();
        configurePolicies();

        // These match the generic list, except that DisableClipboardFeature and
        // DisableVoiceDialerLaunchFeature are not added here.
        addFeature(CameraFeature.class);
        addFeature(DisableAppUninstallFeature.class);
        addFeature(RoamingSyncRestriction.class);
        // Drives whatever configureFeatureControl binds: SamsungFeatureControl here, or another
        // class in a subclass that overrides the hook.
        addFeature(LegacyFeatureControlFeature.class);
        addFeature(DisableRemoveAgentFeature.class);
        addFeature(DisableApplicationInstallationFeature.class);
        // The voice dialer feature is picked through a hook so a subclass can swap it without
        // rewriting the list; the default is DisableVoiceDialerFeature.
        addFeature(getVoiceDialerFeature());

        addFeature(ClipboardFeature.class);
        addFeature(HomeKeyFeature.class);
        addFeature(MockLocationFeature.class);
        addFeature(NfcFeature.class);
        addFeature(RestrictionFactoryResetFeature.class);
        addFeature(RestrictionScreenCaptureFeature.class);
        addFeature(UsbMediaPlayerFeature.class);
        addFeature(DisableBackgroundDataFeature.class);
        addFeature(DisableBluetoothTetheringFeature.class);
        addFeature(DisableShareListFeature.class);
        addFeature(DisableStopSystemAppFeature.class);
        addFeature(DisableTetheringFeature.class);
        addFeature(DisableUnknownSourcesFeature.class);
        addFeature(DisableUsbTetheringFeature.class);
        addFeature(DisableWifiTetheringFeature.class);
        addFeature(CellularDataRestriction.class);
        addFeature(AudioRecordingFeature.class);
        addFeature(VideoRecordingFeature.class);
        addFeature(BlockOsUpgradeFeature.class);
        addFeature(DisableAndroidBeamFeature.class);
        addFeature(DisableBackgroundProcessLimitFeature.class);
        addFeature(DisableClipboardSharingFeature.class);
        addFeature(DisableGoogleCrashReportFeature.class);
        addFeature(DisableLockScreenMultiWidgetsFeature.class);
        addFeature(DisableLockScreenShortcutsFeature.class);
        addFeature(DisableNonTrustedAppInstallationFeature.class);
        addFeature(DisablePowerOffFeature.class);
        addFeature(DisableSBeamFeature.class);
        addFeature(DisableSafeModeFeature.class);
        addFeature(DisableSdCardWritingFeature.class);
        addFeature(DisableUserMobileDataLimitFeature.class);
        addFeature(DisableWallpaperChangeFeature.class);
        addFeature(DisableBackupFeature.class);
        // DisableKiesFeature is left out: it drives the same USB media player flag as
        // UsbMediaPlayerFeature, so in one set the later of the two undoes the other.
        addFeature(DisableMassStorageFeature.class);
        addFeature(DisableSdCardFeature.class);
        addFeature(DisableUsbDebuggingFeature.class);
        addFeature(UsbHostStorageFeature.class);
        addFeature(VpnFeature.class);
        addFeature(WifiDirectFeature.class);
    }

    /**
     * Singleton, so LegacyFeatureControlFeature and any other class that injects FeatureControl
     * share one instance.
     */
    protected void configureFeatureControl() {
        bind(FeatureControl.class).to(SamsungFeatureControl.class).in(Singleton.class);
    }

    /**
     * The blocker and PersistGpsFeature are bound together. The MDM 2 override does not call
     * super, so it adds PersistGpsFeature itself and the feature still enters the set only once.
     */
    protected void configureGps() {
        bind(GpsBlocker.class).to(GenericGpsManager.class).in(Singleton.class);
        addFeature(PersistGpsFeature.class);
    }

    /**
     * Policies of the device manager that the core Samsung module does not bind.
     */
    protected void configurePolicies() {
    }

    protected Class<? extends Feature> getVoiceDialerFeature() {
        return DisableVoiceDialerFeature.class;
    }
}
