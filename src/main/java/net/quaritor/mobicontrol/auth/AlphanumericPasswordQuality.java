/*
 * A password quality whose system value is supplied at construction, while its settings value is
 * fixed at 0 and its display text is the alphanumeric string resource. Equality and hashing depend
 * only on that system value, so two instances built with the same value are interchangeable.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

public class AlphanumericPasswordQuality implements PasswordQuality {

    public static final int HONEY_COMB_API_LEVEL = 11;
    public static final int PASSWORD_QUALITY_COMPLEX = /*DevicePolicyManager.PASSWORD_QUALITY_COMPLEX*/ 0x00060000;

    /**
     * Android password quality passed in by the caller; this class does not check its range.
     */
    private final int systemQuality;

    public AlphanumericPasswordQuality(int systemQuality) {
        this.systemQuality = systemQuality;
    }

    @Override
    public int getSettingsQuality() {
        // Fixed at 0, the same settings code the ALPHANUMERIC enum constant uses, whatever system
        // value was given.
        return 0;
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlphanumericPasswordQuality that = (AlphanumericPasswordQuality) o;

        if (systemQuality != that.systemQuality) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int constantHashCodeValue = 0;
        // With the constant term at 0 this is just systemQuality, e.g. 5 hashes to 5, which keeps
        // it consistent with equals comparing only that field.
        return (31 * constantHashCodeValue + systemQuality);
    }

    @Override
    public String toDisplayString(Context context) {
        // A null context fails here before the resource lookup, whereas the enum qualities look up
        // directly.
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
        return context.getString(StringResourceIds.str_password_quality_alphanumeric);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AlphanumericPasswordQuality");
        sb.append("{name=").append("ALPHANUMERIC");
        sb.append(", settingsQuality=").append(0);
        sb.append(", systemQuality=").append(systemQuality);
        sb.append(", stringResourceId=").append(StringResourceIds.str_password_quality_alphanumeric);
        sb.append('}');
        return sb.toString();
    }
}
