package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.os.Build;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.util.DeviceInfo;

/**
 * Maps settings and system values to the supported password qualities.
 */
public class PasswordQualityManager {

    public static final int PASSWORD_QUALITY_COMPLEX = 393216;

    private final Set<PasswordQuality> supportedPasswordQualities;

    @Inject
    PasswordQualityManager(final @PasswordQualities Set<PasswordQuality> supportedPasswordQualities) {
        this.supportedPasswordQualities = supportedPasswordQualities;
    }

    /**
     * Returns the supported password quality matching the settings value
     *
     * @param settingsMemento the quality as defined by the setting in Android MC Agent.
     * @return the matching supported password quality, or UNSPECIFIED if none matches
     */
    public PasswordQuality fromSettings(final int settingsMemento) {
        // Returns the first quality whose settings value matches; if two supported qualities share
        // a value, set iteration order decides which wins.
        for (final PasswordQuality quality : supportedPasswordQualities) {
            if (settingsMemento == quality.getSettingsQuality()) {
                return quality;
            }
        }
        return DefaultPasswordQuality.UNSPECIFIED;
    }

    public PasswordQuality adjustPasswordQuality(final PasswordQuality quality, final boolean passwordProtected) {

        // Without password protection, the complex quality is downgraded to plain alphanumeric.
        if (!passwordProtected && quality.getSystemQuality() == PASSWORD_QUALITY_COMPLEX) {
            return new AlphanumericPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        }

        // With password protection, any non-complex quality is raised to complex, except on HTC
        // devices or below Honeycomb, where the quality passes through unchanged.
        if (passwordProtected && quality.getSystemQuality() != PASSWORD_QUALITY_COMPLEX && !"HTC".equalsIgnoreCase(DeviceInfo.getManufacturer()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlphanumericPasswordQuality(PASSWORD_QUALITY_COMPLEX);
        }

        return quality;
    }

    /**
     * Returns the supported password quality matching the system value
     *
     * @param androidMemento the quality as defined by the constants in the {@link android.app.admin.DevicePolicyManager}.
     * @return the matching supported password quality, or UNSPECIFIED if none matches
     */
    public PasswordQuality fromSystem(final int androidMemento) {
        // Same first-match rule as fromSettings, keyed on the system value instead.
        for (final PasswordQuality quality : supportedPasswordQualities) {
            if (androidMemento == quality.getSystemQuality()) {
                return quality;
            }
        }

        return DefaultPasswordQuality.UNSPECIFIED;
    }

}
