/*
 * Builds BrowserSettings for one settings section by reading six keys under the Browser name from
 * SettingsStorage. Each field falls back to its value in BrowserSettings.DEFAULT when storage
 * yields nothing for it. CombinedBrowserPolicyProcessor calls this with each container's id as the
 * section, so every container can carry its own browser settings.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Loads browser settings from the settings storage
 */
public class BrowserSettingsProvider {

    @Legacy
    static final String BROWSER = "Browser";

    @Legacy
    static final SettingsKey AUTOFILL = SettingsKey.forNameAndKey(BROWSER, "Autofill");
    @Legacy
    static final SettingsKey COOKIES = SettingsKey.forNameAndKey(BROWSER, "Cookies");
    @Legacy
    static final SettingsKey JAVASCRIPT = SettingsKey.forNameAndKey(BROWSER, "Javascript");
    @Legacy
    static final SettingsKey POPUPS = SettingsKey.forNameAndKey(BROWSER, "Popups");
    @Legacy
    static final SettingsKey FRAUD_WARNING = SettingsKey.forNameAndKey(BROWSER, "ForceFraudWarning");
    @Legacy
    static final SettingsKey HTTP_PROXY = SettingsKey.forNameAndKey(BROWSER, "HttpProxy");

    /**
     * Source of every value read by loadSettings.
     */
    private final SettingsStorage settingsStore;

    @Inject
    public BrowserSettingsProvider(SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    /**
     * Each key is scoped to the given section before it is read. For example, a section that
     * stores only Cookies=false yields cookies off and every other field at its DEFAULT value.
     * Arguments must stay in constructor order (autofill, cookies, JavaScript, popups, fraud
     * warning, proxy); five of them are booleans, so a swap would compile and silently mix the
     * flags.
     */
    public BrowserSettings loadSettings(String section) {
        return new BrowserSettings(
                settingsStore.getValue(AUTOFILL.withSection(section)).getBoolean()
                    .or(BrowserSettings.DEFAULT.isAutoFillEnabled()),
                settingsStore.getValue(COOKIES.withSection(section)).getBoolean()
                    .or(BrowserSettings.DEFAULT.areCookiesEnabled()),
                settingsStore.getValue(JAVASCRIPT.withSection(section)).getBoolean()
                    .or(BrowserSettings.DEFAULT.isJavascriptEnabled()),
                settingsStore.getValue(POPUPS.withSection(section)).getBoolean()
                    .or(BrowserSettings.DEFAULT.arePopupsEnabled()),
                settingsStore.getValue(FRAUD_WARNING.withSection(section)).getBoolean()
                    .or(BrowserSettings.DEFAULT.isForceFraudWarningEnabled()),
                settingsStore.getValue(HTTP_PROXY.withSection(section)).getString()
                    .or(BrowserSettings.DEFAULT.getHttpProxy()));

    }
}
