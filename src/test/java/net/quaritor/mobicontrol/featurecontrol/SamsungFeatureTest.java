package net.quaritor.mobicontrol.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DeviceAdminReceiver;
import android.app.enterprise.EnterpriseDevice;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.multiuser.MultiUserManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUserManager;

/** Device features on the Samsung stand-in device (MDM 4.0.1), from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class SamsungFeatureTest {

    private final FeatureHost h = new FeatureHost();

    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private EnterpriseDeviceManager edm() {
        return new EnterpriseDeviceManager(h.app);
    }

    /**
     * Features are written before the admin is enabled, so each test checks that settings already
     * stored are applied at activation.
     */
    private void applyWithAdmin(String... keys) throws Exception {
        h.start();
        for (String key : keys) {
            h.feature(key, true);
        }
        // Enabling the admin comes last. Moving it before the feature writes would test a
        // different path.
        h.enableAdmin();
    }

    @Test
    public void radiosAndConnectivityAreRestricted() throws Exception {
        applyWithAdmin("DisableWifiDirect", "DisableBTPairing", "DisableBTDiscoverable", "DisableNFC",
                "DisableCellularData", "DisableAllTethering", "DisableVpn", "DisableWifiChanges");
        RestrictionPolicy r = edm().getRestrictionPolicy();
        // Only the first check waits. The others are read right after it, so every restriction in
        // the group must already hold once the awaited one does.
        assertTrue(h.await(() -> !r.isVpnAllowed()));
        assertFalse(r.isWifiDirectAllowed());
        assertFalse(edm().getBluetoothPolicy().isPairingEnabled());
        assertFalse(edm().getBluetoothPolicy().isDiscoverableEnabled());
        assertFalse(r.isNFCEnabled());
        assertFalse(r.isCellularDataAllowed());
        assertFalse(r.isTetheringEnabled());
        assertFalse(edm().getWifiPolicy().getAllowUserPolicyChanges());
    }

    @Test
    public void storageAndUsbAreRestricted() throws Exception {
        applyWithAdmin("DisableSDCard", "DisableMassStorage", "DisableUSBDebugging", "DisableUSBMediaPlayer");
        RestrictionPolicy r = edm().getRestrictionPolicy();
        // The awaited check is the last key in the list. The remaining checks are read without
        // waiting.
        assertTrue(h.await(() -> !r.isUsbMediaPlayerAvailable(false)));
        assertFalse(r.isSdCardEnabled());
        assertFalse(r.isUsbMassStorageEnabled(false));
        assertFalse(r.isUsbDebuggingEnabled());
    }

    @Test
    public void applicationsAreRestricted() throws Exception {
        applyWithAdmin("DisableUnknownSources", "DisableApplicationInstallation", "DisableVoiceDialer", "DisableMultiWindow");
        assertTrue(h.await(() -> !KioskMode.getInstance(h.app).isMultiWindowModeAllowed()));
        assertFalse(edm().getRestrictionPolicy().isNonMarketAppAllowed());
        assertEquals(0, edm().getApplicationPolicy().getApplicationInstallationMode());
        assertEquals(Boolean.FALSE, EnterpriseDevice.of(h.app).value("application.voiceDialer"));
    }

    @Test
    public void deviceAndUiAreRestricted() throws Exception {
        applyWithAdmin("DisableScreenCapture", "DisableClipboard", "DisableHomeKey", "DisableLockScreenShortcuts",
                "DisableWallpaperChange", "DisablePowerOff", "DisableFactoryReset", "DisableDateTimeChange",
                "DisableRemoveAgent", "DisableGoogleBackup", "DisableMockLocations", "PersistGps");
        RestrictionPolicy r = edm().getRestrictionPolicy();
        // PersistGps is expected to turn GPS on and also lock its state, so both are checked.
        assertTrue(h.await(() -> !r.isScreenCaptureEnabled(false)));
        assertFalse(r.isClipboardAllowed(false));
        assertFalse(r.isHomeKeyEnabled());
        assertFalse(r.isLockScreenViewAllowed(2));
        assertFalse(r.isWallpaperChangeAllowed());
        assertFalse(r.isPowerOffAllowed());
        assertFalse(r.isFactoryResetAllowed());
        assertFalse(edm().getDateTimePolicy().isDateTimeChangeEnabled());
        assertFalse(edm().getAdminRemovable());
        assertFalse(r.isBackupAllowed(false));
        assertFalse(r.isMockLocationEnabled());
        assertTrue(edm().getLocationPolicy().isGPSOn());
        assertFalse(edm().getLocationPolicy().isGPSStateChangeAllowed());
    }

    @Test
    public void multipleUsersAreDisallowedWhereTheDeviceSupportsThem() throws Exception {
        // Multi-user support is switched on first. The test name limits the restriction to devices
        // that support multiple users.
        org.robolectric.Shadows.shadowOf((android.os.UserManager) h.app.getSystemService(android.content.Context.USER_SERVICE)).setSupportsMultipleUsers(true);
        applyWithAdmin("DisableMultiUser");
        assertTrue(h.await(() -> !MultiUserManager.getInstance(h.app).multipleUsersAllowed()));
    }

    @Test
    public void messagingAndPhoneAreRestricted() throws Exception {
        applyWithAdmin("DisableIncomingSms", "DisableOutgoingSms", "DisableIncomingMms", "DisableOutgoingMms",
                "DisableWapPush", "DisableCallerIdDisplay", "DisableCallsButEmergency");
        PhoneRestrictionPolicy p = edm().getPhoneRestrictionPolicy();
        assertTrue(h.await(() -> p.getEmergencyCallOnly(false)));
        assertFalse(p.isIncomingSmsAllowed());
        assertFalse(p.isOutgoingSmsAllowed());
        assertFalse(p.isIncomingMmsAllowed());
        assertFalse(p.isOutgoingMmsAllowed());
        assertFalse(p.isWapPushAllowed());
        assertFalse(p.isCallerIDDisplayAllowed());
    }

    @Test
    public void disablingTheAdminRollsEachFamilyBack() throws Exception {
        // Multi-user support is needed here too, or the multi-user rollback check would not show a
        // restriction being lifted.
        org.robolectric.Shadows.shadowOf((android.os.UserManager) h.app.getSystemService(android.content.Context.USER_SERVICE)).setSupportsMultipleUsers(true);
        applyWithAdmin("DisableNFC", "DisableSDCard", "DisableUnknownSources", "DisableHomeKey", "DisableIncomingSms",
                "DisableMultiUser", "DisableWifi");
        RestrictionPolicy r = edm().getRestrictionPolicy();
        // Two families are awaited together before the Wi-Fi check. That check reads immediately
        // and carries its own message.
        assertTrue(h.await(() -> !edm().getPhoneRestrictionPolicy().isIncomingSmsAllowed() && !r.isHomeKeyEnabled()));
        assertFalse("legacy Wi-Fi switch", r.isWiFiEnabled(false));

        // A disable request alone, with no wipe, must undo every family. Only SMS is awaited, and
        // the rest must already be back by then.
        h.adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        assertTrue(h.await(() -> edm().getPhoneRestrictionPolicy().isIncomingSmsAllowed()));
        assertTrue(r.isNFCEnabled());
        assertTrue(r.isSdCardEnabled());
        assertTrue(r.isNonMarketAppAllowed());
        assertTrue(r.isHomeKeyEnabled());
        assertTrue(MultiUserManager.getInstance(h.app).multipleUsersAllowed());
        assertTrue(r.isWiFiEnabled(false));
    }
}
