// Stand-in for the vendor enterprise SDK's admin Wi-Fi profile (android.app.enterprise.WifiAdminProfile): the fields the callers fill.
package android.app.enterprise;

public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
    public String wepKey1;
    public int wepKeyId;
    public String phase2;
    public String userIdentity;
    public String password;
    public String anonymousIdentity;
    public String clientCertification;
    public String privateKey;
    public String caCertificate;
}
