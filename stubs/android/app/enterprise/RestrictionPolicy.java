// Stand-in for the vendor enterprise SDK's restriction policy (android.app.enterprise.RestrictionPolicy):
// each allow/set call stores the allowed state on the device, and the matching is-call reads it back.
package android.app.enterprise;

public class RestrictionPolicy {

    private static final String PREFIX = "restriction.";

    private final EnterpriseDevice device;

    RestrictionPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    private boolean store(final String key, final boolean allowed) {
        return device.setFlag(PREFIX + key, allowed);
    }

    private boolean read(final String key) {
        // nothing is restricted until a policy call restricts it
        return device.flag(PREFIX + key, true);
    }

    public boolean allowAndroidBeam(final boolean allowed) {
        return store("androidBeam", allowed);
    }

    public boolean isAndroidBeamAllowed() {
        return read("androidBeam");
    }

    public boolean allowAudioRecord(final boolean allowed) {
        return store("audioRecord", allowed);
    }

    public boolean isAudioRecordAllowed() {
        return read("audioRecord");
    }

    public boolean allowBackgroundProcessLimit(final boolean allowed) {
        return store("backgroundProcessLimit", allowed);
    }

    public boolean isBackgroundProcessLimitAllowed() {
        return read("backgroundProcessLimit");
    }

    public boolean allowClipboardShare(final boolean allowed) {
        return store("clipboardShare", allowed);
    }

    public boolean isClipboardShareAllowed() {
        return read("clipboardShare");
    }

    public boolean allowFactoryReset(final boolean allowed) {
        return store("factoryReset", allowed);
    }

    public boolean isFactoryResetAllowed() {
        return read("factoryReset");
    }

    public boolean allowGoogleCrashReport(final boolean allowed) {
        return store("googleCrashReport", allowed);
    }

    public boolean isGoogleCrashReportAllowed() {
        return read("googleCrashReport");
    }

    public boolean allowOTAUpgrade(final boolean allowed) {
        return store("otaUpgrade", allowed);
    }

    public boolean isOTAUpgradeAllowed() {
        return read("otaUpgrade");
    }

    public boolean allowPowerOff(final boolean allowed) {
        return store("powerOff", allowed);
    }

    public boolean isPowerOffAllowed() {
        return read("powerOff");
    }

    public boolean allowSBeam(final boolean allowed) {
        return store("sBeam", allowed);
    }

    public boolean isSBeamAllowed() {
        return read("sBeam");
    }

    public boolean allowSDCardWrite(final boolean allowed) {
        return store("sdCardWrite", allowed);
    }

    public boolean isSDCardWriteAllowed() {
        return read("sdCardWrite");
    }

    public boolean allowSVoice(final boolean allowed) {
        return store("sVoice", allowed);
    }

    public boolean allowSafeMode(final boolean allowed) {
        return store("safeMode", allowed);
    }

    public boolean isSafeModeAllowed() {
        return read("safeMode");
    }

    public boolean allowSettingsChanges(final boolean allowed) {
        return store("settingsChanges", allowed);
    }

    /**
     * showMessage is ignored here and in every is-call taking it. The SDK may show the user a
     * message when the feature is restricted.
     */
    public boolean isSettingsChangesAllowed(final boolean showMessage) {
        return read("settingsChanges");
    }

    public boolean allowShareList(final boolean allowed) {
        return store("shareList", allowed);
    }

    public boolean isShareListAllowed() {
        return read("shareList");
    }

    public boolean allowStatusBarExpansion(final boolean allowed) {
        return store("statusBarExpansion", allowed);
    }

    public boolean isStatusBarExpansionAllowed() {
        return read("statusBarExpansion");
    }

    public boolean allowStopSystemApp(final boolean allowed) {
        return store("stopSystemApp", allowed);
    }

    public boolean isStopSystemAppAllowed() {
        return read("stopSystemApp");
    }

    public boolean allowUsbHostStorage(final boolean allowed) {
        return store("usbHostStorage", allowed);
    }

    public boolean isUsbHostStorageAllowed() {
        return read("usbHostStorage");
    }

    public boolean allowUserMobileDataLimit(final boolean allowed) {
        return store("userMobileDataLimit", allowed);
    }

    public boolean isUserMobileDataLimitAllowed() {
        return read("userMobileDataLimit");
    }

    public boolean allowVideoRecord(final boolean allowed) {
        return store("videoRecord", allowed);
    }

    public boolean isVideoRecordAllowed() {
        return read("videoRecord");
    }

    public boolean allowVpn(final boolean allowed) {
        return store("vpn", allowed);
    }

    public boolean isVpnAllowed() {
        return read("vpn");
    }

    public boolean allowWallpaperChange(final boolean allowed) {
        return store("wallpaperChange", allowed);
    }

    public boolean isWallpaperChangeAllowed() {
        return read("wallpaperChange");
    }

    public boolean allowWifiDirect(final boolean allowed) {
        return store("wifiDirect", allowed);
    }

    public boolean isWifiDirectAllowed() {
        return read("wifiDirect");
    }

    public boolean allowBluetooth(final boolean allowed) {
        return store("bluetooth", allowed);
    }

    public boolean setBluetoothState(final boolean allowed) {
        return store("bluetooth", allowed);
    }

    public boolean isBluetoothEnabled(final boolean showMessage) {
        return read("bluetooth");
    }

    public boolean allowWiFi(final boolean allowed) {
        return store("wifi", allowed);
    }

    public boolean setWiFiState(final boolean allowed) {
        return store("wifi", allowed);
    }

    public boolean isWiFiEnabled(final boolean showMessage) {
        return read("wifi");
    }

    public boolean setAllowNonMarketApps(final boolean allowed) {
        return store("nonMarketApps", allowed);
    }

    public boolean isNonMarketAppAllowed() {
        return read("nonMarketApps");
    }

    public boolean setBackgroundData(final boolean allowed) {
        return store("backgroundData", allowed);
    }

    public boolean isBackgroundDataEnabled() {
        return read("backgroundData");
    }

    public boolean setBackup(final boolean allowed) {
        return store("backup", allowed);
    }

    public boolean isBackupAllowed(final boolean showMessage) {
        return read("backup");
    }

    public boolean setBluetoothTethering(final boolean allowed) {
        return store("bluetoothTethering", allowed);
    }

    public boolean isBluetoothTetheringEnabled() {
        return read("bluetoothTethering");
    }

    public boolean setCameraState(final boolean allowed) {
        return store("camera", allowed);
    }

    public boolean isCameraEnabled(final boolean showMessage) {
        return read("camera");
    }

    public boolean setCellularData(final boolean allowed) {
        return store("cellularData", allowed);
    }

    public boolean isCellularDataAllowed() {
        return read("cellularData");
    }

    public boolean setClipboardEnabled(final boolean allowed) {
        return store("clipboard", allowed);
    }

    public boolean isClipboardAllowed(final boolean showMessage) {
        return read("clipboard");
    }

    public boolean setEnableNFC(final boolean allowed) {
        return store("nfc", allowed);
    }

    public boolean isNFCEnabled() {
        return read("nfc");
    }

    public boolean setHomeKeyState(final boolean allowed) {
        return store("homeKey", allowed);
    }

    public boolean isHomeKeyEnabled() {
        return read("homeKey");
    }

    public boolean setMicrophoneState(final boolean allowed) {
        return store("microphone", allowed);
    }

    public boolean isMicrophoneEnabled(final boolean showMessage) {
        return read("microphone");
    }

    public boolean setMockLocation(final boolean allowed) {
        return store("mockLocation", allowed);
    }

    public boolean isMockLocationEnabled() {
        return read("mockLocation");
    }

    public boolean setScreenCapture(final boolean allowed) {
        return store("screenCapture", allowed);
    }

    public boolean isScreenCaptureEnabled(final boolean showMessage) {
        return read("screenCapture");
    }

    public boolean setSdCardState(final boolean allowed) {
        return store("sdCard", allowed);
    }

    public boolean isSdCardEnabled() {
        return read("sdCard");
    }

    public boolean setTethering(final boolean allowed) {
        return store("tethering", allowed);
    }

    public boolean isTetheringEnabled() {
        return read("tethering");
    }

    public boolean setUsbDebuggingEnabled(final boolean allowed) {
        return store("usbDebugging", allowed);
    }

    public boolean isUsbDebuggingEnabled() {
        return read("usbDebugging");
    }

    public boolean setUsbMassStorage(final boolean allowed) {
        return store("usbMassStorage", allowed);
    }

    public boolean isUsbMassStorageEnabled(final boolean showMessage) {
        return read("usbMassStorage");
    }

    public boolean setUsbMediaPlayerAvailability(final boolean allowed) {
        return store("usbMediaPlayer", allowed);
    }

    public boolean isUsbMediaPlayerAvailable(final boolean showMessage) {
        return read("usbMediaPlayer");
    }

    public boolean setUsbTethering(final boolean allowed) {
        return store("usbTethering", allowed);
    }

    public boolean isUsbTetheringEnabled() {
        return read("usbTethering");
    }

    public boolean setWifiTethering(final boolean allowed) {
        return store("wifiTethering", allowed);
    }

    public boolean isWifiTetheringEnabled() {
        return read("wifiTethering");
    }

    public boolean setNonTrustedAppInstallBlock(final boolean blocked) {
        return store("nonTrustedAppInstall", !blocked);
    }

    public boolean isNonTrustedAppInstallBlocked() {
        return !read("nonTrustedAppInstall");
    }

    public boolean allowLockScreenView(final int view, final boolean allowed) {
        return store("lockScreenView." + view, allowed);
    }

    public boolean isLockScreenViewAllowed(final int view) {
        return read("lockScreenView." + view);
    }
}
