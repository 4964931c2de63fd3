/*
 * Carries one key/value pair under auth type "X"; LgVpnSettingsManager's getProfileType returns
 * null for it, so that manager rejects such configs as unsupported.
 */
package net.quaritor.mobicontrol.vpn;

public class VpnCredentials extends AuthSettings {

    public static final String TYPE = "X";

    private final String key;
    private final String value;

    public VpnCredentials(String key, String value) {
        super(TYPE);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
