// Stand-in for the vendor enterprise SDK's location policy (android.app.enterprise.LocationPolicy):
// keeps whether GPS is on and whether the user may change it.
package android.app.enterprise;


public class LocationPolicy {

    private final EnterpriseDevice device;

    LocationPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    /**
     * Only stored here; the device's SDK switches GPS itself.
     */
    public boolean startGPS(final boolean value) {
        return device.setFlag("location.gpsOn", value);
    }

    public boolean isGPSOn() {
        return device.flag("location.gpsOn", false);
    }

    public boolean setGPSStateChangeAllowed(final boolean value) {
        return device.setFlag("location.gpsStateChange", value);
    }

    public boolean isGPSStateChangeAllowed() {
        return device.flag("location.gpsStateChange", true);
    }


}
