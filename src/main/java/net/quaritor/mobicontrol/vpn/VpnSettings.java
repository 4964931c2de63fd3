/*
 * Immutable holder of one profile's name, server, user, domain and password. VpnConfig reads it
 * for the profile name and display name.
 */
package net.quaritor.mobicontrol.vpn;

/**
 * VPN settings holder.
 */
public class VpnSettings {
    private final String profileName;
    private final String serverName;
    private final String userName;
    private final String userDomain;
    private final String password;

    /**
     * No field is checked; nulls are stored as given, and VpnConfig's TextUtils.isEmpty check
     * covers a null domain.
     */
    public VpnSettings(String profileName, String serverName, String userName, String userDomain, String password) {
        this.profileName = profileName;
        this.serverName = serverName;
        this.userName = userName;
        this.userDomain = userDomain;
        this.password = password;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Prints profile name, server, domain and user but leaves the password out, e.g.
     * VpnSettings{profileName='Office', serverName='vpn1', userDomain='ACME', userName='jo'}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VpnSettings");
        sb.append("{profileName='").append(profileName).append('\'');
        sb.append(", serverName='").append(serverName).append('\'');
        sb.append(", userDomain='").append(userDomain).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
