// Stand-in for the vendor enterprise SDK's VPN policy (android.app.enterprise.VpnPolicy):
// keeps the VPN profiles the admin created (by name) with what the setters change, and answers from them.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class VpnPolicy {

    private final EnterpriseDevice device;

    VpnPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    private static final class Profile {
        VpnAdminProfile settings;
        String id;
        List<String> dnsDomains;
        List<String> dnsServers;
        List<String> forwardRoutes;
    }

    private Map<String, Profile> profiles() {
        return device.shared("vpn.profiles", new Callable<Map<String, Profile>>() {
            @Override
            public Map<String, Profile> call() {
                return new LinkedHashMap<String, Profile>();
            }
        });
    }

    private Profile find(final String name) {
        synchronized (device) {
            return profiles().get(name);
        }
    }

    public boolean createProfile(final VpnAdminProfile profile) {
        if (profile == null || profile.profileName == null || profile.vpnType == null) {
            return false;
        }
        synchronized (device) {
            if (profiles().containsKey(profile.profileName)) {
                return false;
            }
            final Profile entry = new Profile();
            // The caller's object is kept, not copied. Its later edits and the setters here show
            // on both sides, unlike the SDK's service, which holds its own copy.
            entry.settings = profile;
            final int next = device.number("vpn.nextId", 1);
            device.setNumber("vpn.nextId", next + 1);
            entry.id = Integer.toString(next);
            profiles().put(profile.profileName, entry);
            return true;
        }
    }

    public boolean deleteProfile(final String name) {
        synchronized (device) {
            return profiles().remove(name) != null;
        }
    }

    public String getId(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.id;
    }

    public String getType(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.settings.vpnType;
    }

    public String[] getVpnList() {
        synchronized (device) {
            return profiles().keySet().toArray(new String[0]);
        }
    }

    public boolean isAdminProfile(final String name) {
        // every profile this policy holds was created by the admin
        return find(name) != null;
    }

    public boolean setServerName(final String name, final String server) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.settings.serverName = server;
        return true;
    }

    public boolean setUserName(final String name, final String userName) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.settings.userName = userName;
        return true;
    }

    public boolean setIPSecCaCertificate(final String name, final String certificate) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.settings.IPSecCaCertificate = certificate;
        return true;
    }

    public boolean setIPSecUserCertificate(final String name, final String certificate) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.settings.IPSecUserCertificate = certificate;
        return true;
    }

    public boolean setL2TPSecret(final String name, final boolean enabled, final String secret) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.settings.L2TPSecretEnable = enabled;
        profile.settings.L2TPSecret = secret;
        return true;
    }

    public boolean setPPTPEncryptionEnabled(final String name, final boolean enabled) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.settings.PPTPEncryptionEnable = enabled;
        return true;
    }

    public boolean setDnsDomains(final String name, final List<String> domains) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.dnsDomains = domains == null ? null : new ArrayList<String>(domains);
        return true;
    }

    public boolean setDnsServers(final String name, final List<String> servers) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.dnsServers = servers == null ? null : new ArrayList<String>(servers);
        return true;
    }

    public boolean setForwardRoutes(final String name, final List<String> routes) {
        final Profile profile = find(name);
        if (profile == null) {
            return false;
        }
        profile.forwardRoutes = routes == null ? null : new ArrayList<String>(routes);
        return true;
    }

    public String getServerName(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.settings.serverName;
    }

    public List<String> getDnsDomains(final String name) {
        final Profile profile = find(name);
        // This returns the stored list itself, so a caller's edits change the profile.
        return profile == null ? null : profile.dnsDomains;
    }

    public List<String> getDnsServers(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.dnsServers;
    }

    public List<String> getForwardRoutes(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.forwardRoutes;
    }

    public String getIPSecCaCertificate(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.settings.IPSecCaCertificate;
    }

    public String getIPSecUserCertificate(final String name) {
        final Profile profile = find(name);
        return profile == null ? null : profile.settings.IPSecUserCertificate;
    }
}
