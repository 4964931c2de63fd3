/*
 * Device handler that also manages the HTTP proxy after the five flags are written. An empty or
 * null proxy clears it, so wipe, which applies DEFAULT with its empty proxy, also removes any
 * proxy that was set.
 */
package net.quaritor.mobicontrol.browser;

import android.app.enterprise.BrowserPolicy;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class HttpProxyBrowserPolicyManager extends DeviceBrowserPolicyManager {

    @Inject
    public HttpProxyBrowserPolicyManager(@NotNull BrowserPolicy policy, @NotNull Logger logger) {
        super(policy, logger);
    }

    @Override
    protected void applySettings(BrowserPolicy policy, BrowserSettings settings) {
        super.applySettings(policy, settings);
        // TextUtils.isEmpty is true for both null and "", so either value clears the proxy.
        if (TextUtils.isEmpty(settings.getHttpProxy())) {
            policy.clearHttpProxy();
        } else {
            policy.setHttpProxy(settings.getHttpProxy());
        }
    }
}
