/*
 * Holds the L2TP authentication values under the auth type "L": user name, pre-shared key and IKE
 * identity. LgVpnSettingsManager uses an empty pre-shared key to tell plain L2TP from L2TP/IPsec
 * PSK. It passes the IKE id type and value to the profile's IKE settings.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

public class L2tpSettings extends AuthSettings {

    public static final String TYPE = "L";

    private final String username;
    private final String presharedKey;
    /**
     * Boxed so it can be absent; LgVpnSettingsManager passes it to an int parameter, and a null
     * then throws NullPointerException on unboxing.
     */
    private final Integer ikeIdType;
    private final String ikeIdValue;

    public L2tpSettings(String username, String presharedKey, final Integer ikeIdType, final String ikeIdValue) {
        super(TYPE);
        this.username = username;
        this.presharedKey = presharedKey;
        this.ikeIdType = ikeIdType;
        this.ikeIdValue = ikeIdValue;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Null and "" both count as no user name.
     */
    public boolean hasUsername() {
        return !TextUtils.isEmpty(username);
    }

    public String getPresharedKey() {
        return presharedKey;
    }

    public Integer getIkeIdType() {
        return ikeIdType;
    }

    public String getIkeIdValue() {
        return ikeIdValue;
    }
}
