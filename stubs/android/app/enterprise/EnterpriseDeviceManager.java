// Stand-in for the vendor enterprise SDK's device manager (android.app.enterprise.EnterpriseDeviceManager):
// hands out the policy objects of the application's stand-in device (all share its state), keeps the admin
// removal and password values, reports the SDK version the switch names, and records reboot requests.
// Once the class is loaded, and while -Dstubs.device=samsung[:<sdk version>] is set, it is also the
// "enterprise_policy" system service.
package android.app.enterprise;

import android.app.ActivityThread;
import android.app.EnterpriseServiceFetcher;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.Callable;

public class EnterpriseDeviceManager {

    /** Name of the system service on a device with the SDK. */
    public static final String SERVICE_NAME = "enterprise_policy";

    static {
        // the service answers only while the switch is on: a plain device has no such service
        EnterpriseServiceFetcher.register(SERVICE_NAME, new Callable<Object>() {
            @Override
            public Object call() {
                return EnterpriseDevice.isSwitchedOn() ? new EnterpriseDeviceManager(ActivityThread.currentApplication()) : null;
            }
        });
    }

    /** The SDK version of the device; its text is the dotted version number. */
    public static final class SdkVersion {
        private final String version;

        SdkVersion(final String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return version;
        }
    }

    private final EnterpriseDevice device;
    private final PasswordPolicy passwords;

    public EnterpriseDeviceManager(final Context context) {
        this.device = EnterpriseDevice.of(context);
        this.passwords = new PasswordPolicy(device);
    }

    public SdkVersion getEnterpriseSdkVer() {
        return new SdkVersion(EnterpriseDevice.sdkVersion());
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(device);
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return new BluetoothPolicy(device);
    }

    public BrowserPolicy getBrowserPolicy() {
        return new BrowserPolicy(device);
    }

    public DateTimePolicy getDateTimePolicy() {
        return new DateTimePolicy(device);
    }

    public DeviceInventory getDeviceInventory() {
        return new DeviceInventory(device);
    }

    public EmailAccountPolicy getEmailAccountPolicy() {
        return new EmailAccountPolicy(device);
    }

    public EmailPolicy getEmailPolicy() {
        return new EmailPolicy(device);
    }

    public ExchangeAccountPolicy getExchangeAccountPolicy() {
        return new ExchangeAccountPolicy(device);
    }

    public FirewallPolicy getFirewallPolicy() {
        return new FirewallPolicy(device);
    }

    public LocationPolicy getLocationPolicy() {
        return new LocationPolicy(device);
    }

    public MiscPolicy getMiscPolicy() {
        return new MiscPolicy(device);
    }

    public PasswordPolicy getPasswordPolicy() {
        return passwords;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return new PhoneRestrictionPolicy(device);
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy(device);
    }

    public RoamingPolicy getRoamingPolicy() {
        return new RoamingPolicy(device);
    }

    public SecurityPolicy getSecurityPolicy() {
        return new SecurityPolicy(device);
    }

    public VpnPolicy getVpnPolicy() {
        return new VpnPolicy(device);
    }

    public WifiPolicy getWifiPolicy() {
        return new WifiPolicy(device);
    }

    public boolean getAdminRemovable() {
        return device.flag("device.adminRemovable", true);
    }

    /**
     * Always true in this stub; the device's SDK returns false when it cannot apply the change.
     */
    public boolean setAdminRemovable(final boolean removable) {
        return device.setFlag("device.adminRemovable", removable);
    }

    /** Activates the admin without asking the user, as the device's SDK does. */
    public void setActiveAdmin(final ComponentName admin) {
        final Context context = device.getContext();
        if (context != null) {
            final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.setActiveAdmin(admin, false);
        }
    }

    public void reboot(final String reason) {
        passwords.reboot(reason);
    }

    public int getMinPasswordComplexChars(final ComponentName admin) {
        return passwords.getMinPasswordComplexChars(admin);
    }

    public boolean setMinPasswordComplexChars(final ComponentName admin, final int value) {
        return passwords.setMinPasswordComplexChars(admin, value);
    }

    public int getPasswordExpires(final ComponentName admin) {
        return passwords.getPasswordExpires(admin);
    }

    public boolean setPasswordExpires(final ComponentName admin, final int days) {
        return passwords.setPasswordExpires(admin, days);
    }

    public int getPasswordHistory(final ComponentName admin) {
        return passwords.getPasswordHistory(admin);
    }

    public boolean setPasswordHistory(final ComponentName admin, final int count) {
        return passwords.setPasswordHistory(admin, count);
    }
}
