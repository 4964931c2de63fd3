/*
 * Immutable value that locates an email account's settings by section, address and optional
 * container.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.text.TextUtils;

import net.quaritor.mobicontrol.settings.SettingsKey;

public final class EmailAccountLocation {

    private final String section;
    private final String email;
    private final String container;

    public EmailAccountLocation(final String section, final String email, final String container) {
        this.section = section;
        this.email = email;
        this.container = container;
    }

    public String getEmail() {
        return email;
    }

    public String getContainer() {
        return container;
    }

    /**
     * An empty or null container returns the bare section name; otherwise SettingsKey combines the
     * section with the container through withSection.
     */
    public String getSectionPath() {
        return TextUtils.isEmpty(container) ? section : SettingsKey.forName(section).withSection(container).toString();
    }
}
