// Stand-in for the vendor MDM's VPN profile (com.lge.mdm.config.LGMDMVpnProfile): the fields the callers fill;
// type 0 PPTP, 1 L2TP/IPsec pre-shared key, 2 L2TP/IPsec certificate, 5 certificate with IKE identity.
package com.lge.mdm.config;

import java.util.Arrays;

public class LGMDMVpnProfile {

    public enum TEMPLATES {
        IPSEC_PSK_TEMPLATE_V1,
        IPSEC_CRT_TEMPLATE_V1
    }

    public enum IPSEC_IKE_ID_TYPES {
        IPSEC_IKE_ID_TYPE_EMAIL_ADDRESS,
        IPSEC_IKE_ID_TYPE_DN,
        IPSEC_IKE_ID_TYPE_DNS,
        IPSEC_IKE_ID_TYPE_KEY_ID,
        IPSEC_IKE_ID_TYPE_IP
    }

    public String name;
    public int type;
    public String username;
    public String password;
    public String server;
    public boolean mppe;
    public String ipsecSecret;
    public String ipsecUserCert;
    public String ipsecCaCert;
    public TEMPLATES template;
    public IPSEC_IKE_ID_TYPES ikeIdType;
    public String IkeIdValue;

    private Object[] values() {
        return new Object[]{name, type, username, password, server, mppe, ipsecSecret, ipsecUserCert, ipsecCaCert, template,
                ikeIdType, IkeIdValue};
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof LGMDMVpnProfile && Arrays.equals(values(), ((LGMDMVpnProfile) other).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    LGMDMVpnProfile copy() {
        final LGMDMVpnProfile copy = new LGMDMVpnProfile();
        copy.name = name;
        copy.type = type;
        copy.username = username;
        copy.password = password;
        copy.server = server;
        copy.mppe = mppe;
        copy.ipsecSecret = ipsecSecret;
        copy.ipsecUserCert = ipsecUserCert;
        copy.ipsecCaCert = ipsecCaCert;
        copy.template = template;
        copy.ikeIdType = ikeIdType;
        copy.IkeIdValue = IkeIdValue;
        return copy;
    }

    /** A separate copy, so what a caller changes reaches the MDM only through its calls. */
    public static LGMDMVpnProfile copyOf(final LGMDMVpnProfile profile) {
        return profile == null ? null : profile.copy();
    }
}
