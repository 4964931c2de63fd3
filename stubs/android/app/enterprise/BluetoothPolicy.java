// Stand-in for the vendor enterprise SDK's bluetooth policy (android.app.enterprise.BluetoothPolicy):
// keeps the Bluetooth settings the calls set and answers from them.
package android.app.enterprise;


public class BluetoothPolicy {

    private final EnterpriseDevice device;

    BluetoothPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    public boolean allowOutgoingCalls(final boolean value) {
        return device.setFlag("bluetooth.outgoingCalls", value);
    }

    public boolean isOutgoingCallsAllowed() {
        return device.flag("bluetooth.outgoingCalls", true);
    }

    public boolean setAllowBluetoothDataTransfer(final boolean value) {
        return device.setFlag("bluetooth.dataTransfer", value);
    }

    public boolean getAllowBluetoothDataTransfer() {
        return device.flag("bluetooth.dataTransfer", true);
    }

    public boolean setDesktopConnectivityState(final boolean value) {
        return device.setFlag("bluetooth.desktopConnectivity", value);
    }

    public boolean isDesktopConnectivityEnabled() {
        return device.flag("bluetooth.desktopConnectivity", true);
    }

    public boolean setDiscoverableState(final boolean value) {
        return device.setFlag("bluetooth.discoverable", value);
    }

    public boolean isDiscoverableEnabled() {
        return device.flag("bluetooth.discoverable", true);
    }

    public boolean setLimitedDiscoverableState(final boolean value) {
        return device.setFlag("bluetooth.limitedDiscoverable", value);
    }

    public boolean isLimitedDiscoverableEnabled() {
        return device.flag("bluetooth.limitedDiscoverable", true);
    }

    public boolean setPairingState(final boolean value) {
        return device.setFlag("bluetooth.pairing", value);
    }

    public boolean isPairingEnabled() {
        return device.flag("bluetooth.pairing", true);
    }

    public boolean setRequiredPasswordForEnable(final boolean value) {
        return device.setFlag("bluetooth.passwordForEnable", value);
    }

    public boolean isRequiredPasswordForEnable() {
        return device.flag("bluetooth.passwordForEnable", false);
    }


}
