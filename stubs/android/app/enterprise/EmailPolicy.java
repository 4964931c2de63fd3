// Stand-in for the vendor enterprise SDK's e-mail policy (android.app.enterprise.EmailPolicy):
// keeps account-addition and per-address forwarding/HTML permissions the calls set.
package android.app.enterprise;


public class EmailPolicy {

    private final EnterpriseDevice device;

    EmailPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    /**
     * Always true here; the device's SDK can return false.
     */
    public boolean allowAccountAddition(final boolean value) {
        return device.setFlag("email.accountAddition", value);
    }

    public boolean isAccountAdditionAllowed() {
        return device.flag("email.accountAddition", true);
    }

    public boolean setAllowEmailForwarding(final String address, final boolean allowed) {
        return device.setFlag("email.forwarding." + address, allowed);
    }

    public boolean setAllowHtmlEmail(final String address, final boolean allowed) {
        return device.setFlag("email.html." + address, allowed);
    }

}
