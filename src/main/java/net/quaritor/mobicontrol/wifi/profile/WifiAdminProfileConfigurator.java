/*
 * Fills a WifiAdminProfile from WifiSettings through the steps BaseProfileConfigurator.configure
 * calls: createProfile, applyCommon, then one method chosen by the security type. The profile's
 * security is a string built by getSecurityType and set in applyCommon for every mode. The PSK,
 * WEP key or EAP credentials are added afterwards.
 */
package net.quaritor.mobicontrol.wifi.profile;

import android.app.enterprise.WifiAdminProfile;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.wifi.EapMethod;
import net.quaritor.mobicontrol.wifi.Phase2Auth;
import net.quaritor.mobicontrol.wifi.WepKeyUtils;
import net.quaritor.mobicontrol.wifi.WifiSettings;

import org.jetbrains.annotations.NotNull;

public class WifiAdminProfileConfigurator extends BaseProfileConfigurator<WifiAdminProfile> {

    private final CertificateDatabase certificateHelper;
    private final Logger logger;

    @Inject
    public WifiAdminProfileConfigurator(@NotNull final CertificateDatabase certificateHelper, @NotNull final Logger logger) {

        // Stored without checks; the logger is also used by getSecurityType for security types
        // without their own case.
        this.certificateHelper = certificateHelper;
        this.logger = logger;
    }

    @Override
    protected void configureNone(final WifiSettings settings, final WifiAdminProfile profile) {
    }

    @Override
    protected void configureWpa(final WifiSettings settings, final WifiAdminProfile profile) {

        // Assigned unquoted, unlike the LG configurator, which quotes preSharedKey.
        profile.psk = settings.getPassword();
    }

    @Override
    protected void configureWep(final WifiSettings settings, final WifiAdminProfile profile) {
        profile.security = getSecurityType(settings);
        // A null or empty password leaves the key unset. Otherwise the normalized key goes to
        // wepKey1 and wepKeyId is set to 1 to select it.
        if (!TextUtils.isEmpty(settings.getPassword())) {
            profile.wepKey1 = WepKeyUtils.normalizeWepKey(settings.getPassword());
            profile.wepKeyId = 1;
        }
    }

    @Override
    protected void configureEap(final WifiSettings settings, final WifiAdminProfile profile) {
        logger.debugFormat("[%s][configureEap] mode=%s, method=%s", getClass().getSimpleName(), settings.getSecurityType(), settings.getEapMethod());
        // With no phase-two value, MSCHAPV2 is used and a warning is logged.
        if (settings.getPhase2Auth() == null) {
            profile.phase2 = Phase2Auth.MSCHAPV2.name();
            logger.warningFormat("[%s][configureEap] Auth phase2 updated to %s", getClass().getSimpleName(), profile.phase2);
        } else {
            profile.phase2 = settings.getPhase2Auth().name();
        }

        profile.userIdentity = settings.getUserName();
        profile.password = settings.getPassword();

        // Left at the profile's default when no anonymous identity is given.
        if (settings.getAnonymousIdentity() != null) {
            profile.anonymousIdentity = settings.getAnonymousIdentity();
        }

        // Fetched only when both the issuer and the serial are present; the same value is then
        // used as the private key.
        if ((settings.getUserCertificateName() != null) && (settings.getUserCertificatePassword() != null)) {
            profile.clientCertification = certificateHelper.getCertificateValue(settings.getUserCertificateName(), settings
                    .getUserCertificatePassword());
            profile.privateKey = profile.clientCertification;
        }

        if ((settings.getCaCertificateName() != null) && (settings.getCaCertificatePassword() != null)) {
            profile.caCertificate = certificateHelper.getCertificateValue(settings.getCaCertificateName(), settings
                    .getCaCertificatePassword());
        }
    }

    protected void applyCommonSettings(final WifiSettings settings, final WifiAdminProfile profile) {
        profile.ssid = settings.getSsid();
        profile.security = getSecurityType(settings);
    }

    /**
     * createProfile delegates here, so overriding this changes the instance that configure fills.
     */
    protected WifiAdminProfile createConfiguration() {
        return new WifiAdminProfile();
    }

    /**
     * Turns the security type into the profile's security string. Examples: EAP with PEAP gives
     * "EAP-PEAP", and EAP with no method gives "EAP-TLS" through the TLS constant's string form.
     * WEP gives "WEP" and WPA gives "PSK". Any other type uses its enum name and logs a warning.
     */
    protected String getSecurityType(final WifiSettings settings) {
        final String security;
        switch (settings.getSecurityType()) {
            case WEP:
                security = "WEP";
                break;
            case WPA:
                security = "PSK";
                break;
            case EAP:
                security = settings.getSecurityType().name() + '-' +
                        (settings.getEapMethod() != null ? settings.getEapMethod().getName() : EapMethod.TLS);
                break;
            default:
                security = settings.getSecurityType().name();
                logger.warningFormat("[%s][getSecurity] Used default security type '%s'.", getClass().getSimpleName(), security);
                break;
        }

        return security;
    }

    @Override
    protected WifiAdminProfile createProfile() {
        return createConfiguration();
    }

    @Override
    protected void applyCommon(final WifiSettings settings, final WifiAdminProfile profile) {
        // Runs before the security step, so security is set even for NONE, whose own step does
        // nothing.
        applyCommonSettings(settings, profile);
    }
}
