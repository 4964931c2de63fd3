// Stand-in for the vendor enterprise SDK's enterprise VPN policy (android.app.enterprise.EnterpriseVpnPolicy):
// keeps the client certificates installed for a VPN client, per client type.
package android.app.enterprise;

import android.content.Context;

import java.util.List;

public class EnterpriseVpnPolicy {

    private final EnterpriseDevice device;

    private EnterpriseVpnPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    public static EnterpriseVpnPolicy getInstance(final Context context) {
        return new EnterpriseVpnPolicy(EnterpriseDevice.of(context));
    }

    private CertificateStore store(final String client) {
        return new CertificateStore(device, "vpn." + client);
    }

    public boolean installClientCertificate(final String client, final byte[] content, final String password) {
        return store(client).install("PKCS12", content, client, password);
    }

    public List<CertificateInfo> getClientCertificates(final String client) {
        return store(client).certificates();
    }
}
