/*
 * Read-only view of support contact details kept in the settings storage under one group. Each
 * getter looks up its key and returns null when no string value is stored; the icon value also has
 * its slashes normalized before it is returned.
 */
package net.quaritor.mobicontrol.support;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * This class holds company/support information which is stored in the settings storage.
 */
@Singleton
public class SupportInfo {

    public static final String GROUP_NAME = "SupportInfo";
    public static final String COMPANY_NAME_KEY = "CompanyName";
    public static final String PHONE_KEY = "SupportPHONE";
    public static final String EMAIL_KEY = "SupportEmail";
    public static final String ICON_KEY = "CompanyIcon";
    public static final String VERSION_KEY = "SupportInfoVersion";

    /**
     * Each key name is combined with GROUP_NAME into a SettingsKey here, and the getters read only
     * through these combined keys.
     */
    private static final SettingsKey COMPANY_NAME_SETTING = SettingsKey.forNameAndKey(GROUP_NAME, COMPANY_NAME_KEY);
    private static final SettingsKey PHONE_SETTING = SettingsKey.forNameAndKey(GROUP_NAME, PHONE_KEY);
    private static final SettingsKey EMAIL_SETTING = SettingsKey.forNameAndKey(GROUP_NAME, EMAIL_KEY);
    private static final SettingsKey ICON_SETTING = SettingsKey.forNameAndKey(GROUP_NAME, ICON_KEY);
    private static final SettingsKey VERSION_SETTING = SettingsKey.forNameAndKey(GROUP_NAME, VERSION_KEY);

    private final SettingsStorage settings;

    @Inject
    public SupportInfo(final SettingsStorage settings) {
        this.settings = settings;
    }

    public String getCompanyName() {
        // orNull turns an absent value into null, so callers must handle null rather than an empty
        // string.
        return settings.getValue(COMPANY_NAME_SETTING).getString().orNull();
    }

    public String getSupportPhone() {
        return settings.getValue(PHONE_SETTING).getString().orNull();
    }

    public String getSupportEmail() {
        return settings.getValue(EMAIL_SETTING).getString().orNull();
    }

    public String getSupportInfoVersion() {
        return settings.getValue(VERSION_SETTING).getString().orNull();
    }

    public String getCompanyIcon() {
        final String value = settings.getValue(ICON_SETTING).getString().orNull();
        // Null is passed through without normalizing, so a missing icon setting returns null.
        return value != null ? FileUtils2.normalizeSlashes(value) : null;
    }
}
