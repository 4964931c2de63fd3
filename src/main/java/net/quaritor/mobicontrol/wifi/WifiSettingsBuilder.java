/*
 * Collects Wi-Fi fields through chained setters and copies them into a new WifiSettings in build.
 * Only setPhase2Auth rejects null immediately. build checks that an EAP security mode has an EAP
 * method other than NONE. Every other field passes through as given, null included.
 */
package net.quaritor.mobicontrol.wifi;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

public final class WifiSettingsBuilder {

    private String ssid;
    private SecurityMode security;
    private String identity;
    private String password;
    private String networkName;
    private EapMethod eapMethod;
    private Phase2Auth phase2Auth;
    private String userCertIssuer;
    private String userCertSerial;
    private String caCertIssuer;
    private String caCertSerial;
    private String anonymousIdentity;

    public WifiSettingsBuilder setSsid(final String ssid) {
        this.ssid = ssid;
        return this;
    }

    public WifiSettingsBuilder setSecurity(final SecurityMode security) {
        this.security = security;
        return this;
    }

    /**
     * The only getter; it returns whatever setSecurity stored, or null if setSecurity was never
     * called.
     */
    public SecurityMode getSecurity(){
        return security;
    }

    public WifiSettingsBuilder setPassword(final String password) {
        this.password = password;
        return this;
    }

    public WifiSettingsBuilder setNetworkName(final String networkName) {
        this.networkName = networkName;
        return this;
    }

    public WifiSettingsBuilder setEapMethod(final EapMethod eapMethod) {
        this.eapMethod = eapMethod;
        return this;
    }

    public WifiSettingsBuilder setPhase2Auth(final Phase2Auth phase2Auth) {
        // Rejects null here; the field stays null only if this setter is never called.
        Preconditions2.checkNotNull(phase2Auth, "phase 2 authentication can't be null");
        this.phase2Auth = phase2Auth;
        return this;
    }

    public WifiSettingsBuilder setIdentity(final String identity) {
        this.identity = identity;
        return this;
    }

    public WifiSettingsBuilder setUserCertIssuer(final String userCertIssuer) {
        this.userCertIssuer = userCertIssuer;
        return this;
    }

    public WifiSettingsBuilder setUserCertSerial(@Nullable final String userCertSerial) {
        this.userCertSerial = userCertSerial;
        return this;
    }

    public WifiSettingsBuilder setCaCertIssuer(final String caCertIssuer) {
        this.caCertIssuer = caCertIssuer;
        return this;
    }

    public WifiSettingsBuilder setCaCertSerial(final String caCertSerial) {
        this.caCertSerial = caCertSerial;
        return this;
    }

    public WifiSettingsBuilder setAnonymousIdentity(final String anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;
        return this;
    }

    public WifiSettings build() {
        // Only equality with NONE is tested, so a null eapMethod passes this check.
        if (this.security == SecurityMode.EAP) {
            Preconditions2.checkState(this.eapMethod != EapMethod.NONE, "'EAP' method should be set when mode is EAP");
        }

        final WifiSettings settings = new WifiSettings();

        settings.setSsid(this.ssid);
        settings.setSecurityType(this.security);

        settings.setUserName(this.identity);
        settings.setPassword(this.password);
        // networkName is stored as the configuration version id, not as a name field of
        // WifiSettings.
        settings.setConfigurationVersionId(this.networkName);

        settings.setEapMethod(this.eapMethod);
        settings.setPhase2Auth(this.phase2Auth);

        settings.setUserCertificateName(this.userCertIssuer);
        // The serial values go into the certificate password fields, and the profile configurators
        // later pass name and password together to the certificate lookup.
        settings.setUserCertificatePassword(this.userCertSerial);

        settings.setCaCertificateName(this.caCertIssuer);
        settings.setCaCertificatePassword(this.caCertSerial);

        settings.setAnonymousIdentity(this.anonymousIdentity);

        return settings;
    }
}
