/*
 * Keeps the device's TLS certificate security level on the Wi-Fi policy matched to the integer
 * stored under "DeviceFeature"/"MinimumCertificateSecurityLevel". apply writes only when the
 * device and stored values differ, while rollback and the wipe check treat 0 as the baseline.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.WifiPolicy;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.IntegerFeature;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * This is a delegate for the WifiPolicy setTlsCertificateSecurityLevel api.
 */
public class CertificateSecurityLevelFeature extends IntegerFeature {
    public static final String MINIMUM_CERTIFICATE_SECURITY_LEVEL_KEY = "MinimumCertificateSecurityLevel";
    private static final String DEVICE_FEATURE_GROUP = "DeviceFeature";
    /**
     * Joins the group with the public key, so getKeys and apply name the same setting.
     */
    private static final SettingsKey CERTIFICATE_SECURITY_LEVEL_SETTING = SettingsKey.forNameAndKey(DEVICE_FEATURE_GROUP, MINIMUM_CERTIFICATE_SECURITY_LEVEL_KEY);

    private final SettingsStorage settingsStorage;
    private final WifiPolicy wifiPolicy;

    @Inject
    public CertificateSecurityLevelFeature(final SettingsStorage settingsStorage, final WifiPolicy wifiPolicy) {
        this.settingsStorage = settingsStorage;
        this.wifiPolicy = wifiPolicy;
    }

    /**
     * Protected, so a subclass can swap the device read and write used by apply, rollback and the
     * wipe check.
     */
    protected int getCertificateSecurityLevel() {
        return wifiPolicy.getTlsCertificateSecurityLevel();
    }

    protected void setCertificateSecurityLevel(final int value) {
        wifiPolicy.setTlsCertificateSecurityLevel(value);
    }

    @Override
    public Set<String> getKeys() {
        return ImmutableSet.of(MINIMUM_CERTIFICATE_SECURITY_LEVEL_KEY);
    }

    @Override
    public void apply() throws FeatureException {
        final int value = getCertificateSecurityLevel();
        // An absent stored value counts as 0; e.g. a device at 2 with nothing stored gives
        // newValue 0, so the level is reset to 0.
        final int newValue = settingsStorage.getValue(CERTIFICATE_SECURITY_LEVEL_SETTING).getInteger().or(0);

        if(value != newValue) {
            setCertificateSecurityLevel(newValue);
        }
    }

    @Override
    protected void rollbackInternal() throws FeatureException {
        setCertificateSecurityLevel(0);
    }

    @Override
    protected boolean isWipeNeeded() {
        // Any level other than 0 means the device holds a level away from the rollback value.
        return (getCertificateSecurityLevel() != 0);
    }
}
