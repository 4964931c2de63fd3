/*
 * Mutable bean of seven flags, each true when that feature (Wi-Fi, Bluetooth, camera, Android
 * Market, roaming data, roaming syncing, roaming WAP push) is to be disabled.
 * FeatureSettingsLoader creates and fills one on each load. The getters and setters only read and
 * write the fields, with no validation or synchronization.
 */
package net.quaritor.mobicontrol.featurecontrol;

/**
 * Bean holding feature control Settings.
 * 
 */
public final class FeatureSettings {

    /**
     * Every flag starts false, so a flag that is never set reads as not disabled.
     */
    private boolean wifiDisabled;
    private boolean bluetoothDisabled;
    private boolean cameraDisabled;
    private boolean androidMarketDisabled;
    private boolean roamingDataDisabled;
    private boolean roamingSyncingDisabled;
    private boolean roamingWapPushDisabled;

    /**
     * The getters use the get prefix rather than is, even though the fields are boolean.
     */
    public boolean getWifiDisabled() {
        return wifiDisabled;
    }

    public void setWifiDisabled(boolean wifiDisabled) {
        this.wifiDisabled = wifiDisabled;
    }

    public boolean getBluetoothDisabled() {
        return bluetoothDisabled;
    }

    public void setBluetoothDisabled(boolean bluetoothDisabled) {
        this.bluetoothDisabled = bluetoothDisabled;
    }

    public boolean getCameraDisabled() {
        return cameraDisabled;
    }

    public void setCameraDisabled(boolean cameraDisabled) {
        this.cameraDisabled = cameraDisabled;
    }

    public boolean getAndroidMarketDisabled() {
        return androidMarketDisabled;
    }

    public void setAndroidMarketDisabled(boolean androidMarketDisabled) {
        this.androidMarketDisabled = androidMarketDisabled;
    }

    public boolean getRoamingDataDisabled() {
        return roamingDataDisabled;
    }

    public void setRoamingDataDisabled(boolean roamingDataDisabled) {
        this.roamingDataDisabled = roamingDataDisabled;
    }

    public boolean getRoamingSyncingDisabled() {
        return roamingSyncingDisabled;
    }

    public void setRoamingSyncingDisabled(boolean roamingSyncingDisabled) {
        this.roamingSyncingDisabled = roamingSyncingDisabled;
    }

    public boolean getRoamingWapPushDisabled() {
        return roamingWapPushDisabled;
    }

    public void setRoamingWapPushDisabled(boolean roamingWapPushDisabled) {
        this.roamingWapPushDisabled = roamingWapPushDisabled;
    }
}
