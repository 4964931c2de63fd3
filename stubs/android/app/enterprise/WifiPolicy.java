// Stand-in for the vendor enterprise SDK's Wi-Fi policy (android.app.enterprise.WifiPolicy):
// keeps the admin Wi-Fi profiles (by SSID) and the Wi-Fi restrictions the calls set, and answers from them.
package android.app.enterprise;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class WifiPolicy {

    private final EnterpriseDevice device;

    WifiPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    private Map<String, WifiAdminProfile> profiles() {
        return device.shared("wifi.profiles", new Callable<Map<String, WifiAdminProfile>>() {
            @Override
            public Map<String, WifiAdminProfile> call() {
                return new LinkedHashMap<String, WifiAdminProfile>();
            }
        });
    }

    public boolean setWifiProfile(final WifiAdminProfile profile) {
        if (profile == null || profile.ssid == null || profile.ssid.length() == 0) {
            return false;
        }
        synchronized (device) {
            profiles().put(profile.ssid, profile);
        }
        return true;
    }

    public WifiAdminProfile getWifiProfile(final String ssid) {
        synchronized (device) {
            return profiles().get(ssid);
        }
    }

    public boolean removeNetworkConfiguration(final String ssid) {
        synchronized (device) {
            return profiles().remove(ssid) != null;
        }
    }

    public boolean allowOpenWifiAp(final boolean allowed) {
        return device.setFlag("wifi.openAp", allowed);
    }

    public boolean isOpenWifiApAllowed() {
        return device.flag("wifi.openAp", true);
    }

    public boolean allowWifiApSettingUserModification(final boolean allowed) {
        return device.setFlag("wifi.apUserModification", allowed);
    }

    public boolean isWifiApSettingUserModificationAllowed() {
        return device.flag("wifi.apUserModification", true);
    }

    public boolean setAllowUserPolicyChanges(final boolean allowed) {
        return device.setFlag("wifi.userPolicyChanges", allowed);
    }

    public boolean getAllowUserPolicyChanges() {
        return device.flag("wifi.userPolicyChanges", true);
    }

    public boolean setAllowUserProfiles(final boolean allowed) {
        return device.setFlag("wifi.userProfiles", allowed);
    }

    public boolean getAllowUserProfiles(final boolean showMessage) {
        return device.flag("wifi.userProfiles", true);
    }

    public boolean setPromptCredentialsEnabled(final boolean enabled) {
        return device.setFlag("wifi.promptCredentials", enabled);
    }

    public boolean getPromptCredentialsEnabled() {
        return device.flag("wifi.promptCredentials", true);
    }

    public boolean setMinimumRequiredSecurity(final int level) {
        return device.setNumber("wifi.minimumSecurity", level);
    }

    public int getMinimumRequiredSecurity() {
        return device.number("wifi.minimumSecurity", 0);
    }

    public boolean setTlsCertificateSecurityLevel(final int level) {
        return device.setNumber("wifi.tlsCertificateLevel", level);
    }

    public int getTlsCertificateSecurityLevel() {
        return device.number("wifi.tlsCertificateLevel", 0);
    }
}
