// Stand-in for the vendor enterprise SDK's admin VPN profile (android.app.enterprise.VpnAdminProfile): the fields the callers fill.
package android.app.enterprise;

public class VpnAdminProfile {
    public String profileName;
    public String serverName;
    public String userName;
    public String userPassword;
    public String vpnType;
    public String IPSecCaCertificate;
    public String IPSecUserCertificate;
    public String IPSecPreSharedKey;
    public String ipsecIdentifier;
    public String L2TPSecret;
    public boolean L2TPSecretEnable;
    public boolean PPTPEncryptionEnable;
}
