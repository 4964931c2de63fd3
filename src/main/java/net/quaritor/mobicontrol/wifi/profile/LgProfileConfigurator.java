/*
 * Fills an LG MDM Wi-Fi configuration from WifiSettings by overriding the steps that
 * BaseProfileConfigurator.configure calls in order: createProfile, applyCommon, then one security
 * method chosen by the settings' security type. Each security method sets allowed key management,
 * protocol, auth algorithm and cipher bits on the profile's BitSets, and adds the credential
 * fields for that mode. For EAP, certificates are looked up by issuer name and serial in the
 * injected CertificateDatabase.
 */
package net.quaritor.mobicontrol.wifi.profile;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.Phase2Auth;
import net.quaritor.mobicontrol.wifi.WepKeyUtils;
import net.quaritor.mobicontrol.wifi.WifiSettings;

import org.jetbrains.annotations.NotNull;

/**
 * This class configures profile for {@link LGMDMWifiConfiguration}
 */
public class LgProfileConfigurator extends BaseProfileConfigurator<LGMDMWifiConfiguration> {

    private final CertificateDatabase certificateHelper;
    private final Logger logger;

    @Inject
    public LgProfileConfigurator(@NotNull final CertificateDatabase certificateHelper, @NotNull final Logger logger) {

        // Stored without checks; both are used only by configureEap.
        this.certificateHelper = certificateHelper;
        this.logger = logger;
    }

    @Override
    protected void configureNone(final WifiSettings settings, final LGMDMWifiConfiguration profile) {
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        // Cleared here, while the WPA, WEP and EAP methods each set OPEN and SHARED.
        profile.allowedAuthAlgorithms.clear();
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
    }

    @Override
    protected void configureWpa(final WifiSettings settings, final LGMDMWifiConfiguration profile) {
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        // Android reads a quoted preSharedKey as an ASCII passphrase. The password is always
        // quoted here, so a 64-digit hex key would also be treated as text.
        profile.preSharedKey = StringUtils.quote(settings.getPassword());
    }

    @Override
    protected void configureWep(final WifiSettings settings, final LGMDMWifiConfiguration profile) {
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        final String passwd = settings.getPassword();
        // A null or empty password leaves wepKeys and wepTxKeyIndex untouched, so the profile gets
        // no key. Example: "0123456789" is stored as is in slot 0, while "mykey" is stored quoted.
        if (!TextUtils.isEmpty(passwd)) {
            profile.wepTxKeyIndex = 0;
            profile.wepKeys[0] = WepKeyUtils.normalizeWepKey(passwd);
        }
    }

    @Override
    protected void configureEap(final WifiSettings settings, final LGMDMWifiConfiguration profile) {
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        profile.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        profile.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        profile.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        profile.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        // Uses the EAP method's display name, for example "PEAP".
        profile.setEap(settings.getEapMethod().getName());
        if (settings.getPhase2Auth() != null) {
            // Passes the enum constant name, for example MSCHAPV2. With no phase-two value, MSCHAP
            // is used and a warning is logged; WifiAdminProfileConfigurator falls back to MSCHAPV2
            // instead.
            profile.setPhase2(settings.getPhase2Auth().name());
        } else {
            profile.setPhase2(Phase2Auth.MSCHAP.name());
            logger.warningFormat("[%s][configureEap] Auth phase2 updated to %s", profileTypeName(), profile.getPhase2());
        }
        profile.setIdentity(settings.getUserName());
        profile.setPassword(settings.getPassword());

        // The certificate is fetched only when both the issuer name and the serial are present;
        // the same value is then set as the private key.
        if ((settings.getUserCertificateName() != null) && (settings.getUserCertificatePassword() != null)) {
            profile.setClientCert(certificateHelper.getCertificateValue(settings.getUserCertificateName(), settings
                    .getUserCertificatePassword()));
            profile.setPrivateKey(profile.getClientCert());
        }

        // The CA certificate follows the same rule, independently of the client certificate.
        if ((settings.getCaCertificateName() != null) && (settings.getCaCertificatePassword() != null)) {
            profile.setCaCert(certificateHelper.getCertificateValue(settings.getCaCertificateName(), settings
                    .getCaCertificatePassword()));
        }
    }

    protected void applyCommonSettings(final WifiSettings settings, final LGMDMWifiConfiguration profile) {
        // The SSID is quoted, as Android expects for a text SSID. status, priority and hiddenSSID
        // get the same fixed values in every profile this class builds.
        profile.SSID = StringUtils.quote(settings.getSsid());
        profile.status = 1;
        profile.priority = 40;
        profile.hiddenSSID = true;

        // Applied for every security mode, not only EAP, and only when an anonymous identity is
        // present.
        if (settings.getAnonymousIdentity() != null) {
            profile.setAnonymousIdentity(settings.getAnonymousIdentity());
        }
    }

    /**
     * createProfile delegates here, so a subclass can override this to supply a different
     * configuration instance.
     */
    protected LGMDMWifiConfiguration createConfiguration() {
        return new LGMDMWifiConfiguration();
    }

    @Override
    protected LGMDMWifiConfiguration createProfile() {
        return createConfiguration();
    }

    @Override
    protected void applyCommon(final WifiSettings settings, final LGMDMWifiConfiguration profile) {
        // Runs before the security-specific step, so the SSID and the fixed fields are set for
        // every mode.
        applyCommonSettings(settings, profile);
    }

    private String profileTypeName() {
        // Uses the runtime class name, so log lines name a subclass when one is in use.
        return getClass().getSimpleName();
    }
}
