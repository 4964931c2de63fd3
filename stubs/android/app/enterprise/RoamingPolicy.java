// Stand-in for the vendor enterprise SDK's roaming policy (android.app.enterprise.RoamingPolicy):
// keeps the roaming settings the calls set and answers from them.
package android.app.enterprise;


public class RoamingPolicy {

    private final EnterpriseDevice device;

    RoamingPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    public boolean setRoamingData(final boolean value) {
        return device.setFlag("roaming.data", value);
    }

    public boolean isRoamingDataEnabled() {
        return device.flag("roaming.data", true);
    }

    public boolean setRoamingPush(final boolean value) {
        return device.setFlag("roaming.push", value);
    }

    public boolean isRoamingPushEnabled() {
        return device.flag("roaming.push", true);
    }

    public boolean setRoamingSync(final boolean value) {
        return device.setFlag("roaming.sync", value);
    }

    public boolean isRoamingSyncEnabled() {
        return device.flag("roaming.sync", true);
    }


}
