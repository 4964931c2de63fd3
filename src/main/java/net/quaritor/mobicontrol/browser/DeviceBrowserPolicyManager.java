/*
 * Device-wide handler that writes the five boolean browser flags to the platform BrowserPolicy; it
 * ignores the container and the proxy. wipe reapplies BrowserSettings.DEFAULT, and applySettings
 * is the hook that a subclass extends to push more settings.
 */
package net.quaritor.mobicontrol.browser;

import android.app.enterprise.BrowserPolicy;

import javax.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class DeviceBrowserPolicyManager implements BrowserPolicyHandler {
    private final BrowserPolicy browserPolicy;
    private final Logger logger;

    @Inject
    public DeviceBrowserPolicyManager(@NotNull BrowserPolicy browserPolicy,
                                      @NotNull Logger logger) {
        this.browserPolicy = browserPolicy;
        this.logger = logger;
    }

    @Override
    public void apply(Container container, BrowserSettings settings) {
        logger.debugFormat("[DeviceBrowserPolicyManager][apply] Applying browser policy %s", settings);
        applySettings(browserPolicy, settings);
    }

    /**
     * The policy comes in as a parameter, so an overriding subclass works on the same object; the
     * setters' results are not checked.
     */
    protected void applySettings(BrowserPolicy policy, BrowserSettings settings) {
        policy.setAutoFillSetting(settings.isAutoFillEnabled());
        policy.setCookiesSetting(settings.areCookiesEnabled());
        policy.setJavaScriptSetting(settings.isJavascriptEnabled());
        policy.setPopupsSetting(settings.arePopupsEnabled());
        policy.setForceFraudWarningSetting(settings.isForceFraudWarningEnabled());
    }

    @Override
    public void wipe(Container container) {
        // Resetting means applying the defaults: autofill, cookies, JavaScript and popups on, and
        // the fraud warning off.
        apply(container, BrowserSettings.DEFAULT);
    }
}
