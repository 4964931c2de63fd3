/*
 * Fixed set of password qualities, each pairing the numeric code used in settings with the
 * matching Android DevicePolicyManager value and a string resource for display. The two codes
 * follow different orders, so conversion must go through the constants rather than arithmetic.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Supported password quality values
 *
 */
public enum DefaultPasswordQuality implements PasswordQuality {
    /**
     * Settings code -1 is the value the storage falls back to when no other password setting is
     * present.
     */
    UNSPECIFIED(-1, /*PASSWORD_QUALITY_UNSPECIFIED*/ 0x00000000, StringResourceIds.str_password_quality_unspecified),
    /**
     * Settings codes are not sorted by strength: PATTERN is 3 while ALPHANUMERIC is 0.
     */
    PATTERN(3, /*PASSWORD_QUALITY_SOMETHING*/ 0x00010000, StringResourceIds.str_password_quality_something),
    NUMERIC(2, /*PASSWORD_QUALITY_NUMERIC*/ 0x00020000, StringResourceIds.str_password_quality_numeric),
    ALPHABETIC(1, /*PASSWORD_QUALITY_ALPHABETIC*/ 0x00040000, StringResourceIds.str_password_quality_alphabetic),
    ALPHANUMERIC(0, /*PASSWORD_QUALITY_ALPHANUMERIC*/ 0x00050000, StringResourceIds.str_password_quality_alphanumeric),
    /**
     * The system value here has no label beside it; the settings code continues at 4.
     */
    SMARTCARD(4, 0x00070000, StringResourceIds.str_password_quality_smartcard);

    private final int settingsQuality;
    private final int systemQuality;
    private final int stringResourceId;

    /**
     * @param settingsQuality   password quality value that is expected in the settings
     * @param systemQuality     password quality value from {@link android.app.admin.DevicePolicyManager}
     * @param stringResourceId  string resource id that corresponds to this password quality value
     */
    DefaultPasswordQuality(final int settingsQuality, final int systemQuality, final int stringResourceId) {
        this.settingsQuality = settingsQuality;
        this.systemQuality = systemQuality;
        this.stringResourceId = stringResourceId;
    }

    @Override
    public int getSettingsQuality() {
        return settingsQuality;
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    @Override
    public String toDisplayString(@NotNull Context context) {
        return context.getString(stringResourceId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PasswordQuality");
        sb.append("{name=").append(name());
        sb.append(", settingsQuality=").append(settingsQuality);
        // Numbers are appended in decimal, so system values print in decimal, not in the hex
        // written above.
        sb.append(", systemQuality=").append(systemQuality);
        sb.append(", stringResourceId=").append(stringResourceId);
        sb.append('}');
        return sb.toString();
    }
}
