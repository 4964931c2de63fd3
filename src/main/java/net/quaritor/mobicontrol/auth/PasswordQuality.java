package net.quaritor.mobicontrol.auth;

import android.content.Context;

/**
 * {@link PasswordQuality} defines the password quality as used by the
 * Android system.
 */
public interface PasswordQuality {
    /**
     * Return the password quality as described in the constants of the {@link android.app.admin.DevicePolicyManager}
     */
    int getSystemQuality();

    /**
     * Return the password quality as defined by the agent settings
     */
    int getSettingsQuality();

    /**
     * Return the string representation of the password quality
     */
    String toDisplayString(Context context);
}
