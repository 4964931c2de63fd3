/*
 * Immutable bundle of one VPN profile's settings, account name, auth settings and certificate
 * settings, with values derived from them. VpnKey combines the account name text and the auth
 * identifier to pick a manager. Managers read the profile name and the typed settings.
 */
package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

/**
 * VPN configuration data.
 */
public class VpnConfig {
    private final VpnSettings settings;
    private final AccountName accountName;
    private final AuthSettings authSettings;
    private final CertificateSettings protocolSettings;

    public VpnConfig(VpnSettings settings, AccountName accountName, AuthSettings authSettings, CertificateSettings protocolSettings) {
        this.settings = settings;
        this.accountName = accountName;
        this.authSettings = authSettings;
        this.protocolSettings = protocolSettings;
    }

    /**
     * Joins the account name and the profile name with a pipe: account "corp" and profile "Office"
     * give "corp|Office".
     */
    public String getKey() {
        return accountName.getName() + "|" + settings.getProfileName();
    }

    public VpnSettings getSettings() {
        return settings;
    }

    public AccountName getAccountName() {
        return accountName;
    }

    public AuthSettings getAuthSettings() {
        return authSettings;
    }

    public CertificateSettings getProtocolSettings() {
        return protocolSettings;
    }

    public String getAccountNameText() {
        return accountName.getName();
    }

    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so either gives just the user name; domain
        // "ACME" with user "jo" gives "ACME\jo".
        if (TextUtils.isEmpty(settings.getUserDomain())) {
            return settings.getUserName();
        } else {
            return String.format("%s\\%s", settings.getUserDomain(), settings.getUserName());
        }
    }

    public String getProfileName() {
        return settings.getProfileName();
    }

    public String getAuthIdentifier() {
        return authSettings.getIdentifier();
    }
}
